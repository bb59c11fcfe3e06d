package org.renvaro.constants.group.model.logs;

import org.renvaro.constants.namespace.Namespace;

/**
 * Makes the blank entries of one type of audit log, to be filled from stored data.
 */
public interface AuditLogProvider {
    AuditLog construct();

    Namespace getNamespace();
}
