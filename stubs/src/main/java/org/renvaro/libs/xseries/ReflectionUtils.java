// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.ReflectionUtils.
package org.renvaro.libs.xseries;

import org.bukkit.Bukkit;

/** The server version and the server-internal classes by name. */
public final class ReflectionUtils {
    private static volatile int minor = -1;

    private ReflectionUtils() {
    }

    /** The running server's minor version, read from its version ("1.20.4-R0.1-SNAPSHOT" gives 20). */
    public static int getMinorVersion() {
        if (minor < 0) {
            String[] parts = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
            minor = Integer.parseInt(parts[1]);
        }
        return minor;
    }

    /** Whether the server is at least 1.{minorNumber}. */
    public static boolean supports(int minorNumber) {
        return getMinorVersion() >= minorNumber;
    }

    /** A server-internal class (net.minecraft.server...), or null when the server has none of that name. */
    public static Class<?> getNMSClass(String name) {
        return find("net.minecraft.server." + name);
    }

    /** A class of the server implementation (org.bukkit.craftbukkit...), or null when the server has none of that name. */
    public static Class<?> getCraftClass(String name) {
        return find("org.bukkit.craftbukkit." + name);
    }

    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
