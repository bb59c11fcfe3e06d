/*
 * Finishes building the GUI for an interaction with a kingdom item. It registers the viewer in the
 * shared open-GUI maps on KingdomItemGUIProtection, adds a break button and, for structures, a
 * rename button. It then either opens the GUI or, when refreshing, fills the remaining slots and
 * updates the owner's inventory. Calling refresh beforehand makes finalizeGUI(gui) skip viewer
 * registration and reopening. closeForOthers reads the same location-to-viewers map to close the
 * inventory of everyone else looking at the item.
 */
package org.renvaro.constants.land.abstraction.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.items.KingdomItemBreakEvent;
import org.renvaro.events.items.KingdomItemInteractEvent;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.gui.InteractiveGUI;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.managers.land.KingdomItemGUIProtection;

public class KingdomItemGUIContext<T extends KingdomItem<?>> {
    private final KingdomItemInteractEvent<T> event;
    /**
     * Only tested for null here: setting it through refresh is what makes isRefreshing true.
     */
    private InteractiveGUI refreshGui;

    public KingdomItemGUIContext(KingdomItemInteractEvent<T> event) {
        this.event = event;
    }

    public boolean isRefreshing() {
        return this.refreshGui != null;
    }

    public KingdomItemGUIContext<T> refresh(InteractiveGUI refreshGui) {
        this.refreshGui = refreshGui;
        return this;
    }

    public KingdomItemInteractEvent<T> getEvent() {
        return event;
    }

    public void pushRenamingGUI(Structure structure, InteractiveGUI gui) {
        // Captured once when the button is pushed and marked nullable, so the prompt and the
        // confirmation both go to this player object.
        @Nullable Player player = event.getPlayer().getPlayer();
        // The first callback runs on click and starts the "rename" conversation; the second
        // receives the text the player typed.
        gui.push("rename", () -> {
            KingdomsLang.STRUCTURES_ENTER_NAME.sendMessage(player);
            gui.startConversation("rename");
        }, newName -> {
            // Colorized once before use, so the message, the stored name and the holograms all get
            // the same colored text.
            newName = MessageHandler.colorize(newName);
            gui.endConversation();
            KingdomsLang.STRUCTURES_NAME_SET.sendMessage(player, "name", newName);
            structure.setName(newName);
            // Holograms are refreshed after setName so they show the new name, using the kingdom
            // that owns the item's land.
            structure.updateHolograms(event.getKingdomItem().getLand().getKingdom());
        });
    }

    public static void addBreakButton(KingdomItemInteractEvent<?> event, InteractiveGUI gui) {
        gui.push("break", () -> {
            Player player = event.getPlayer().getPlayer();
            KingdomPlayer kingdomPlayer = event.getPlayer();
            // Any item that is not a Structure is checked against the TURRETS permission.
            boolean isStructure = event.getKingdomItem() instanceof Structure;
            StandardKingdomPermission permission = isStructure ? StandardKingdomPermission.STRUCTURES : StandardKingdomPermission.TURRETS;

            // Admins and players without a kingdom skip the check; only non-admin kingdom members
            // must hold the permission.
            if (!kingdomPlayer.isAdmin() && kingdomPlayer.hasKingdom()) {
                if (!(kingdomPlayer.hasPermission(permission))) {
                    permission.sendDeniedMessage(player);
                    return;
                }
            }

            // The player and the interaction event are recorded as the removal's actor and cause
            // before the item's own remove runs.
            KingdomItemRemoveContext context = new KingdomItemRemoveContext();
            context.setPlayer(kingdomPlayer);
            context.setCause(event);
            KingdomItemBreakEvent<?> breakEvent = event.getKingdomItem().remove(context);
            if (breakEvent.isCancelled()) return;
        });
    }

    /**
     * Records the viewer in two maps: player to location in OPENED_GUI_PLAYER, and location to
     * viewer list in OPENED_GUI.
     */
    public static void putGUI(KingdomItemInteractEvent<?> event) {
        SimpleLocation location = event.getKingdomItem().getLocation();
        Player player = event.getPlayer().getPlayer();
        KingdomItemGUIProtection.OPENED_GUI_PLAYER.put(player, location);
        // compute creates the list on the first open at a location. A copy-on-write list can be
        // iterated by closeForOthers while other calls add to it.
        KingdomItemGUIProtection.OPENED_GUI.compute(location, (key, viewers) -> {
            if (viewers == null) viewers = new CopyOnWriteArrayList<>();
            viewers.add(player);
            return viewers;
        });
    }

    /**
     * Viewers are matched by entity id. For example, with viewers [A, B, C] and B as the event's
     * player, A and C have their inventories closed.
     */
    public void closeForOthers() {
        List<Player> viewers = KingdomItemGUIProtection.OPENED_GUI.get(event.getKingdomItem().getLocation());
        if (viewers == null) return;

        Player player = event.getPlayer().getPlayer();
        for (Player p : viewers) {
            if (p.getEntityId() == player.getEntityId()) continue;
            p.closeInventory();
        }
    }

    public InteractiveGUI finalizeGUI(InteractiveGUI gui) {
        return finalizeGUI(gui, isRefreshing());
    }

    public InteractiveGUI finalizeGUI(InteractiveGUI gui, boolean refreshing) {
        // A null GUI returns null before any viewer is registered or button added.
        if (gui == null) return null;
        // Viewer registration happens only on the first open, because a refresh reuses the entry
        // that is already there.
        if (!refreshing) {
            putGUI(event);
        }

        // Buttons are pushed before setRemainingOptions or open, so they are in place when the
        // inventory is filled.
        addBreakButton(event, gui);
        if (event.getKingdomItem() instanceof Structure) {
            pushRenamingGUI(((Structure) event.getKingdomItem()), gui);
        }
        // A refresh updates the already open inventory in place instead of opening a new one.
        if (refreshing) {
            gui.setRemainingOptions();
            gui.getOwner().updateInventory();
        } else {
            gui.open();
        }
        return gui;
    }
}
