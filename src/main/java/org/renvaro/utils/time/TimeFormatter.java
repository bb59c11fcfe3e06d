package org.renvaro.utils.time;

import java.util.concurrent.TimeUnit;

import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * Durations and dates as placeholder values.
 */
public final class TimeFormatter {
    private static final long[] UNIT_MILLIS = {
            TimeUnit.DAYS.toMillis(1), TimeUnit.HOURS.toMillis(1), TimeUnit.MINUTES.toMillis(1), TimeUnit.SECONDS.toMillis(1)
    };
    private static final char[] UNIT_NAMES = {'d', 'h', 'm', 's'};

    private TimeFormatter() {
    }

    /**
     * A placeholder value that shows the duration when the message is built, e.g. "1d 2h 5m 3s";
     * zero parts are left out, and less than a second shows as "0s".
     */
    public static MessageObjectBuilder of(long millis) {
        return new MessageObjectBuilder() {
            @Override
            public Object build(MessageBuilder settings) {
                return format(millis);
            }

            @Override
            public String toString() {
                return format(millis);
            }
        };
    }

    /**
     * The date and time of the epoch milliseconds (see {@link TimeUtils#getDateAndTime(long)}),
     * or null when there is none.
     */
    public static Object dateOf(Long epochMillis) {
        return epochMillis == null ? null : TimeUtils.getDateAndTime(epochMillis);
    }

    static String format(long millis) {
        StringBuilder builder = new StringBuilder();
        long left = Math.abs(millis);
        for (int i = 0; i < UNIT_MILLIS.length; i++) {
            long amount = left / UNIT_MILLIS[i];
            if (amount == 0) continue;
            left -= amount * UNIT_MILLIS[i];
            if (builder.length() != 0) builder.append(' ');
            builder.append(amount).append(UNIT_NAMES[i]);
        }
        if (builder.length() == 0) return "0s";
        return millis < 0 ? "-" + builder : builder.toString();
    }
}
