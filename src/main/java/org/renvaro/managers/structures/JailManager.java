package org.renvaro.managers.structures;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.JailSession;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.objects.JailStructure;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.main.Kingdoms;

/**
 * Finds the jail cells players are kept in, and keeps the jailed players in them.
 */
public final class JailManager implements Listener {
    private JailManager() {
    }

    /**
     * Checks the jailed players who join, and every online player once a second.
     */
    public static void init() {
        Bukkit.getPluginManager().registerEvents(new JailManager(), Kingdoms.get());
        Bukkit.getScheduler().runTaskTimer(Kingdoms.get(), () -> {
            for (Player player : Bukkit.getOnlinePlayers()) keep(player, false);
        }, 20L, 20L);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        keep(event.getPlayer(), true);
    }

    /**
     * Frees a jailed player whose period has passed. Otherwise a player who joins, or who is out
     * of the cell (more than a block from its spawn) outside his free hours, is put back in.
     */
    private static void keep(Player player, boolean joined) {
        JailStructure cell = getCell(player);
        if (cell == null || cell.getJailSession() == null) return;
        JailSession session = cell.getJailSession();
        if (System.currentTimeMillis() - session.getSince() >= session.getJailPeriod().toMillis()) {
            cell.release();
            return;
        }

        Location spawn = cell.getJailSpawn();
        Location at = player.getLocation();
        boolean out = !spawn.getWorld().equals(at.getWorld()) || at.distanceSquared(spawn) > 1;
        if (joined || (out && session.getCurrentFreeHours() == null)) session.notifyPlayerAndTeleport(cell);
    }

    /**
     * The jail structure at the player's jail cell, or null when the player is not jailed or the
     * cell is not loaded.
     */
    public static JailStructure getCell(OfflinePlayer player) {
        SimpleLocation cell = KingdomPlayer.getKingdomPlayer(player.getUniqueId()).getJailCell();
        if (cell == null) return null;
        Land land = Land.getLand(cell);
        if (land == null) return null;
        Structure structure = land.getStructures().get(cell);
        return structure instanceof JailStructure ? (JailStructure) structure : null;
    }
}
