/*
 * Keeps audit logs whose provider equals the given one and exposes that provider's normalized
 * namespace as the filters_type_type placeholder.
 */
package org.renvaro.managers.logger.gui

import org.renvaro.constants.group.model.logs.AuditLog
import org.renvaro.constants.group.model.logs.AuditLogProvider
import org.renvaro.locale.provider.MessageBuilder

/**
 * Includes only logs of the given type
 */
class AuditLogTypeFilter(val type: AuditLogProvider) : AuditLogFilter {
    override fun include(log: AuditLog): Boolean {
        return log.provider == type
    }

    override fun addEdits(settings: MessageBuilder) {
        settings.raw("filters_type_type", type.namespace.asNormalizedString())
    }
}
