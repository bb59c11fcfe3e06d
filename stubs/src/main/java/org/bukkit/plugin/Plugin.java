// Stands in for org.bukkit.plugin.Plugin: a loaded plug-in as the server sees it.
package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * Unlike Bukkit's Plugin, lacks getConfig, saveConfig and getPluginLoader.
 */
public interface Plugin extends CommandExecutor, TabCompleter {
    String getName();

    PluginDescriptionFile getDescription();

    File getDataFolder();

    Logger getLogger();

    Server getServer();

    boolean isEnabled();

    InputStream getResource(String filename);

    void saveResource(String resourcePath, boolean replace);

    void onLoad();

    void onEnable();

    void onDisable();
}
