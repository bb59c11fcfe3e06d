package org.renvaro.managers.logger.gui

import org.renvaro.constants.group.model.logs.AuditLog
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.time.TimeFormatter

/**
 * Includes only logs made between two times (epoch millis, both inclusive, given in any order);
 * Long.MAX_VALUE leaves the range open towards now.
 */
class AuditLogTimeFilter(min: Long, max: Long) : AuditLogFilter {
    val min: Long = minOf(min, max)
    val max: Long = maxOf(min, max)

    override fun include(log: AuditLog): Boolean = log.time in min..max

    override fun addEdits(settings: MessageBuilder) {
        settings.raw("filters_time_min", TimeFormatter.dateOf(min))
        settings.raw("filters_time_max", if (max == Long.MAX_VALUE) "-" else TimeFormatter.dateOf(max))
    }
}
