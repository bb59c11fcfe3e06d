// Stands in for org.bukkit.Server: the game server that Bukkit's static facade forwards to (implemented by standin.StandInServer).
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Declares only a small part of Bukkit's Server interface, which has many more methods, such as
 * getVersion and getName; code compiled against this stub can call no others.
 */
public interface Server {
    /** The API version, e.g. 1.20.4-R0.1-SNAPSHOT. */
    String getBukkitVersion();

    Logger getLogger();

    /** True on the server's main thread (where sync tasks and events run). */
    boolean isPrimaryThread();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    ConsoleCommandSender getConsoleSender();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    Player getPlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    OfflinePlayer[] getOfflinePlayers();

    List<World> getWorlds();

    World getWorld(String name);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);

    Inventory createInventory(InventoryHolder holder, int size);

    Inventory createInventory(InventoryHolder holder, int size, String title);

    BlockData createBlockData(String data);

    BlockData createBlockData(Material material);

    boolean addRecipe(Recipe recipe);

    boolean removeRecipe(NamespacedKey key);

    File getUpdateFolderFile();

    int getViewDistance();
}
