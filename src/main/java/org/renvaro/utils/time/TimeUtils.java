package org.renvaro.utils.time;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TimeUtils {
    /**
     * The zone times are shown and daily times are read in: the server's own.
     */
    public static final ZoneId TIME_ZONE = ZoneId.systemDefault();
    private static final DateTimeFormatter DATE_AND_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).withZone(TIME_ZONE);
    private static final long MILLIS_PER_TICK = 50;

    private TimeUtils() {
    }

    public static long afterNow(Duration duration) {
        return System.currentTimeMillis() + duration.toMillis();
    }

    /**
     * "2024/05/01 13:45:00" in {@link #TIME_ZONE}.
     */
    public static String getDateAndTime(long epochMillis) {
        return DATE_AND_TIME.format(Instant.ofEpochMilli(epochMillis));
    }

    /**
     * A server tick is 50 ms, so one second is 20 ticks.
     */
    public static long toTicks(Duration duration) {
        return duration.toMillis() / MILLIS_PER_TICK;
    }

    /**
     * Like {@link #parseTime(String, TimeUnit)} with unitless numbers taken as seconds.
     */
    public static Long parseTime(String time) {
        return parseTime(time, TimeUnit.SECONDS);
    }

    /**
     * Parses a duration to milliseconds from number-unit pairs, e.g. "1d 12h", "1h30m", "90s",
     * "1.5h", "500ms". Units (any case): ms; s, sec, second(s); m, min, minute(s); h, hr, hour(s);
     * d, day(s); w, week(s); mo, month(s) (30 days); y, year(s) (365 days). A number without a
     * unit uses the default unit. Returns null for null, blank or malformed text.
     */
    public static Long parseTime(String time, TimeUnit defaultUnit) {
        if (time == null) return null;
        String text = time.trim().toLowerCase(Locale.ENGLISH);
        if (text.isEmpty()) return null;

        double total = 0;
        int i = 0;
        while (i < text.length()) {
            while (i < text.length() && Character.isWhitespace(text.charAt(i))) i++;
            if (i >= text.length()) break;

            int start = i;
            while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) i++;
            if (start == i) return null;
            double amount;
            try {
                amount = Double.parseDouble(text.substring(start, i));
            } catch (NumberFormatException e) {
                return null;
            }

            while (i < text.length() && Character.isWhitespace(text.charAt(i))) i++;
            int unitStart = i;
            while (i < text.length() && Character.isLetter(text.charAt(i))) i++;
            String unit = text.substring(unitStart, i);

            long unitMillis = unit.isEmpty() ? defaultUnit.toMillis(1) : unitMillis(unit);
            if (unitMillis < 0) return null;
            total += amount * unitMillis;
        }
        return Math.round(total);
    }

    private static long unitMillis(String unit) {
        switch (unit) {
            case "ms": case "millis": case "millisecond": case "milliseconds": return 1;
            case "s": case "sec": case "secs": case "second": case "seconds": return TimeUnit.SECONDS.toMillis(1);
            case "m": case "min": case "mins": case "minute": case "minutes": return TimeUnit.MINUTES.toMillis(1);
            case "h": case "hr": case "hrs": case "hour": case "hours": return TimeUnit.HOURS.toMillis(1);
            case "d": case "day": case "days": return TimeUnit.DAYS.toMillis(1);
            case "w": case "week": case "weeks": return TimeUnit.DAYS.toMillis(7);
            case "mo": case "month": case "months": return TimeUnit.DAYS.toMillis(30);
            case "y": case "year": case "years": return TimeUnit.DAYS.toMillis(365);
            default: return -1;
        }
    }
}
