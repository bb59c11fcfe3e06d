/*
 * Pairs a start and end LocalTime, destructurable as val (from, to) = range.
 */
package org.renvaro.utils.time

import java.time.LocalTime

public class TimeRange(
    public var from: LocalTime,
    public val to: LocalTime
) {
    /**
     * Returns the current value of from, which can be reassigned after construction.
     */
    public operator fun component1(): LocalTime = from

    public operator fun component2(): LocalTime = to
}
