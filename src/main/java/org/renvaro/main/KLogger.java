package org.renvaro.main;

import java.util.function.Supplier;
import java.util.logging.Logger;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.utils.debugging.KingdomsDebug;

/**
 * The plug-in's logger. The static methods log one line; an instance collects the lines and
 * properties of one debug session of a channel and prints them as one block on {@link #end()}.
 * Debug output is printed only while the "debug" option is on.
 */
public final class KLogger {
    private final KingdomsDebug channel;
    private final StringBuilder lines = new StringBuilder();

    public KLogger(KingdomsDebug channel) {
        this.channel = channel;
    }

    private static Logger logger() {
        return Kingdoms.isLoaded() ? Kingdoms.get().getLogger() : Logger.getLogger("Kingdoms");
    }

    public static void info(String message) {
        logger().info(message);
    }

    public static void warn(String message) {
        logger().warning(message);
    }

    public static void error(String message) {
        logger().severe(message);
    }

    /**
     * False while the configuration is not loaded yet.
     */
    public static boolean isDebugging() {
        try {
            return KingdomsConfig.DEBUG.getBoolean();
        } catch (RuntimeException | ExceptionInInitializerError ex) {
            return false;
        }
    }

    public static void debug(KingdomsDebug channel, Supplier<String> message) {
        if (isDebugging()) logger().info("[DEBUG/" + channel.namespace() + "] " + message.get());
    }

    public static void debug(KingdomsDebug channel, String message) {
        if (isDebugging()) logger().info("[DEBUG/" + channel.namespace() + "] " + message);
    }

    public void log(String message) {
        if (isDebugging()) lines.append("\n  ").append(message);
    }

    public void log(Supplier<String> message) {
        if (isDebugging()) lines.append("\n  ").append(message.get());
    }

    public void property(String name, Object value) {
        if (isDebugging()) lines.append("\n  ").append(name).append(": ").append(value);
    }

    /**
     * Prints the collected lines as one block and starts a new session.
     */
    public void end() {
        if (lines.length() == 0) return;
        debug(channel, lines.toString());
        lines.setLength(0);
    }
}
