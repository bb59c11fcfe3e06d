/*
 * Audit log filter: include picks logs to keep, and getEdits collects addEdits' placeholders into
 * a fresh MessageBuilder.
 */
package org.renvaro.managers.logger.gui

import org.renvaro.constants.group.model.logs.AuditLog
import org.renvaro.locale.provider.MessageBuilder

interface AuditLogFilter {
    fun include(log: AuditLog): Boolean
    fun addEdits(settings: MessageBuilder)

    fun getEdits(): MessageBuilder {
        val builder = MessageBuilder()
        addEdits(builder)
        return builder
    }
}
