package org.renvaro.utils.internal;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Takes a plugin out of the running server so that a new jar of it can be loaded in its place.
 */
public final class PluginUnloader {
    private PluginUnloader() {
    }

    /**
     * Disables the plugin, drops it from every collection field of the plugin manager that holds
     * it (the plugin list and the name lookup map), and closes its class loader when it can be
     * closed. Fields the manager does not have are skipped.
     */
    public static void unloadPlugin(Plugin plugin) {
        PluginManager manager = Bukkit.getPluginManager();
        manager.disablePlugin(plugin);

        for (Class<?> type = manager.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(manager);
                    if (value instanceof Collection) ((Collection<?>) value).remove(plugin);
                    else if (value instanceof Map) ((Map<?, ?>) value).values().removeIf(v -> v == plugin);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // Inaccessible or unmodifiable fields are left as they are.
                }
            }
        }

        ClassLoader loader = plugin.getClass().getClassLoader();
        if (loader instanceof Closeable && loader != PluginUnloader.class.getClassLoader()) {
            try {
                ((Closeable) loader).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
