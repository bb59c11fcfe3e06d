/*
 * Keeps two static maps in step to record which players have a land GUI open at which location:
 * OPENED_GUI maps a location to its viewers, and OPENED_GUI_PLAYER maps each viewer back to that
 * location. When a kingdom disbands or a member leaves, the affected online players are removed
 * from both maps. Their interactive GUI is then dropped from the GUI manager with its refresh task
 * cancelled, and their inventory is closed. Players with no tracked location are left untouched.
 */
package org.renvaro.managers.land;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.events.general.KingdomDisbandEvent;
import org.renvaro.events.members.KingdomLeaveEvent;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.InteractiveGUIManager;

public final class KingdomItemGUIProtection implements Listener {
    /**
     * Each location holds a list of viewers, and a location's entry is removed once its last
     * viewer is gone.
     */
    public final static Map<SimpleLocation, CopyOnWriteArrayList<Player>> OPENED_GUI = new HashMap<>();
    public final static Map<Player, SimpleLocation> OPENED_GUI_PLAYER = new HashMap<>();

    /**
     * Returns false when the player had no tracked location, which tells callers to skip the GUI
     * cleanup. For example, if two players view one location and one leaves, the list shrinks to
     * one and the location stays; when the second leaves, the location key is removed.
     */
    protected static boolean removeLandManager(Player player) {
        SimpleLocation slocation = OPENED_GUI_PLAYER.remove(player);
        if (slocation == null) return false;

        List<Player> players = OPENED_GUI.get(slocation);
        if (players != null) {
            players.remove(player);
            if (players.isEmpty()) OPENED_GUI.remove(slocation);
        }
        return true;
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onKingdomDisband(KingdomDisbandEvent e) {
        Kingdom kingdom = e.getKingdom();
        // Only online members can have an open inventory, so offline members need no cleanup.
        for (Player player : kingdom.getOnlineMembers())
            if (closeOpenedGui(player, true)) player.closeInventory();
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onLeave(KingdomLeaveEvent e) {
        // getPlayer can be null for a member who is not online, hence the null check before
        // closing.
        Player player = e.getPlayer().getPlayer();
        if (player != null && closeOpenedGui(player, true))
            player.closeInventory();
    }

    /**
     * The GUI manager is keyed by entity id, and cancelling the refresh task stops further updates
     * to a GUI that is being closed.
     */
    private static boolean closeOpenedGui(Player key, boolean closeGui) {
        if (!removeLandManager(key)) return false;
        InteractiveGUI gui = InteractiveGUIManager.getGuis().remove(key.getEntityId());
        if (gui != null) gui.cancelRefreshTask();
        return true;
    }
}
