package org.renvaro.managers.daily;

import java.time.DateTimeException;
import java.time.ZoneId;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.main.KLogger;

/**
 * The time zone the server's daily tasks and shown dates follow: the "time-zone" of config.yml
 * (a zone id such as "Europe/Berlin" or "UTC+2"), else the system's zone.
 */
public final class TimeZoneHandler {
    public static final ZoneId SERVER_TIME_ZONE = serverTimeZone();

    private TimeZoneHandler() {
    }

    private static ZoneId serverTimeZone() {
        String zone = KingdomsConfig.MAIN.accessor().getString("time-zone");
        if (zone == null || zone.trim().isEmpty()) return ZoneId.systemDefault();
        try {
            return ZoneId.of(zone.trim());
        } catch (DateTimeException ex) {
            KLogger.error("Unknown time zone in config.yml: " + zone + ", using the system's time zone");
            return ZoneId.systemDefault();
        }
    }
}
