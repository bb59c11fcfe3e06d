package org.renvaro.managers.land.protection;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;

/**
 * The kingdom vault (the nexus chest) for viewers: a viewer who loses the NEXUS_CHEST permission
 * or the kingdom while the chest is open may no longer take or put items; the viewing ends when the
 * chest is closed.
 */
public final class KingdomVaultManager implements Listener {
    private static final Set<UUID> VIEWERS = ConcurrentHashMap.newKeySet();

    /**
     * Marks the player as a vault viewer until the inventory closes.
     */
    public static void asViewer(Player player) {
        VIEWERS.add(player.getUniqueId());
    }

    private static boolean mayUse(Player player) {
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        return kp.hasKingdom() && kp.hasPermission(StandardKingdomPermission.NEXUS_CHEST);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        if (VIEWERS.contains(player.getUniqueId()) && !mayUse(player)) {
            event.setCancelled(true);
            player.closeInventory();
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        if (VIEWERS.contains(player.getUniqueId()) && !mayUse(player)) event.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        VIEWERS.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        VIEWERS.remove(event.getPlayer().getUniqueId());
    }
}
