/*
 * Named comparators over audit logs that KingdomLogGUI chains into one ordering: two compare by
 * log time in opposite directions and one compares the provider namespace's normalized string in
 * natural String order.
 */
package org.renvaro.managers.logger.gui;

import java.util.Comparator;

import org.renvaro.constants.group.model.logs.AuditLog;

enum LogSortOrder {
    TIME_ASCENDING(Comparator.<AuditLog>comparingLong(AuditLog::getTime).reversed()),
    TIME_DESCENDING(Comparator.<AuditLog>comparingLong(AuditLog::getTime)),
    TYPE(Comparator.<AuditLog, String>comparing(log -> log.getProvider().getNamespace().asNormalizedString()));

    private final Comparator<AuditLog> comparator;

    /**
     * Returns a fresh array of the constants, used to build the sort sets.
     */
    public static LogSortOrder[] copyValues() {
        return values().clone();
    }

    LogSortOrder(Comparator<AuditLog> comparator) {
        this.comparator = comparator;
    }

    public final Comparator<AuditLog> getComparator() {
        return comparator;
    }
}
