/*
 * Ties a namespace to a factory lambda, and construct invokes that lambda again on every call.
 */
package org.renvaro.constants.group.model.logs

import org.renvaro.constants.namespace.Namespace

class StandardAuditLogProvider(
    private val namespace: Namespace,
    private val auditLogFactory: () -> AuditLog
) : AuditLogProvider {
    override fun getNamespace(): Namespace = namespace

    override fun construct() = auditLogFactory()
}
