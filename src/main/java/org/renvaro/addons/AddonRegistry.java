/*
 * Keeps the name-keyed table of active addons and registers each addon with Bukkit's services
 * manager. Uninstalling runs the addon's own hook unless it is skipped, disables the plugin, drops
 * the addon from the table, then schedules deletion of its jar.
 */
package org.renvaro.addons;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;

public final class AddonRegistry {
    /**
     * The table is keyed by getAddonName, so register rejects a second addon with the same name.
     */
    private static final HashMap<String, Addon> addonsByName = new HashMap<>(5);

    public static Addon getAddon(String name) {
        return addonsByName.get(name);
    }

    public static void unregister(Addon addon) {
        Objects.requireNonNull(addon, "Cannot unregister null addon");
        // remove returns null for an absent name, which is treated as the addon never having been
        // registered.
        if (addonsByName.remove(addon.getAddonName()) == null) {
            throw new IllegalArgumentException("Addon '" + addon.getName() + "' wasn't enabled/registered");
        }
    }

    public static @NotNull @Unmodifiable Map<String, Addon> getAddons() {
        // This is a read-only view rather than a copy, so later registrations and removals show
        // through it.
        return Collections.unmodifiableMap(addonsByName);
    }

    public static void uninstall(Addon addon, boolean skipUninstall) {
        Objects.requireNonNull(addon, "Cannot uninstall null addon");
        if (!skipUninstall) addon.uninstall();

        Bukkit.getPluginManager().disablePlugin(addon);
        // Unlike unregister, removing an unknown name here is silently ignored.
        addonsByName.remove(addon.getAddonName());

        File file = addon.getFile();
        // Delete the jar a second later, once the plugin has been disabled.
        Bukkit.getScheduler().runTaskLater(Kingdoms.get(), () -> {
            KLogger.info("Deleting addon file: " + file);
            try {
                // A failed delete is only printed, because by then the addon is already disabled
                // and unregistered.
                Files.delete(file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, 20L);
    }

    @SuppressWarnings("unchecked")
    public static void register(Addon addon) {
        Objects.requireNonNull(addon, "Addon instance cannot be null");
        if (addonsByName.containsKey(addon.getAddonName())) {
            throw new IllegalArgumentException("An addon with that name already exists: " + addon.getName());
        }

        addonsByName.put(addon.getAddonName(), addon);
        // The cast lets the addon's runtime class act as the service key, with Kingdoms as the
        // owning plugin.
        Bukkit.getServicesManager().register((Class<Addon>) addon.getClass(), addon, Kingdoms.get(), ServicePriority.Normal);
    }
}
