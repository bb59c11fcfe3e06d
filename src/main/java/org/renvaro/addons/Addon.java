/*
 * Defines what an addon plugin must provide, with default hooks that route registration and
 * disabling through the addon registry and ask the core plugin for a full save and its load state.
 */
package org.renvaro.addons;

import java.io.File;

import org.bukkit.plugin.Plugin;
import org.renvaro.main.Kingdoms;

public interface Addon extends Plugin {
    void reloadAddon();

    default void uninstall() {
    }

    String getAddonName();

    File getFile();

    default void signalDisable() {
        Kingdoms.get().signalFullSave();
    }

    default void disableAddon() {
        AddonRegistry.unregister(this);
    }

    default boolean isKingdomsLoaded() {
        try {
            // The core class is probed first so that a missing core gives false rather than a
            // linkage error when Kingdoms is touched.
            Class.forName("org.renvaro.main.Kingdoms");
            return Kingdoms.isLoaded();
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    default boolean isKingdomsEnabled() {
        return Kingdoms.isLoaded() && Kingdoms.get().isEnabled();
    }

    default void registerAddon() {
        AddonRegistry.register(this);
    }
}
