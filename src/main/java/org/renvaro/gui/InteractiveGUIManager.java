/*
 * Keeps the one GUI each player has open, keyed by entity id, and routes Bukkit inventory events
 * to it. openGUI matches a player's registered GUI against the event's inventory by reference, so
 * events from any other inventory pass through untouched. Clicks and drags on GUI slots are
 * cancelled unless those slots are interactable, and the interactable-slot callback can still
 * refuse a move. Option clicks run after that decision. Closing the GUI or quitting drops the
 * entry and runs the GUI's close handlers.
 */
package org.renvaro.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The GUI each player has open, by entity id, and the clicks, drags and closes routed to it.
 */
public final class InteractiveGUIManager implements Listener {
    /**
     * Public because InteractiveGUI.startConversation removes entries from it directly.
     */
    public static final Map<Integer, InteractiveGUI> GUIS = new ConcurrentHashMap<>();

    public static Map<Integer, InteractiveGUI> getGuis() {
        return GUIS;
    }

    private static InventoryInteractiveGUI openGUI(Player player, org.bukkit.inventory.Inventory top) {
        InteractiveGUI gui = GUIS.get(player.getEntityId());
        // Form GUIs have no inventory, so they never match here.
        if (!(gui instanceof InventoryInteractiveGUI)) return null;
        InventoryInteractiveGUI inventoryGUI = (InventoryInteractiveGUI) gui;
        // A reference check: if another inventory was opened over the GUI, its events are not
        // treated as GUI events.
        return inventoryGUI.getInventory() == top ? inventoryGUI : null;
    }

    /**
     * Clicks in the GUI run its options; items move only in its interactable slots (and the player's own
     * inventory, except shift-clicks into a GUI without interactable slots).
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        InventoryInteractiveGUI gui = openGUI(player, event.getView().getTopInventory());
        if (gui == null) return;
        int slot = event.getRawSlot();
        // Raw slots from 0 to size minus one belong to the GUI; with a 27-slot GUI, raw slot 27
        // and up are the player's own inventory.
        if (slot >= gui.getInventory().getSize()) {
            // A shift-click moves the item into the GUI's free slots, so it goes through their handler too.
            if (!event.isShiftClick()) return;
            // With no interactable slots, the shifted item has nowhere to go, so the click is
            // refused.
            if (gui.getInteractableSet().isEmpty()) event.setCancelled(true);
            else onInteractableSlot(gui, event, event.getCurrentItem());
            return;
        }

        if (gui.canInteract(slot)) {
            ItemStack cursor = event.getCursor();
            // When placing, the item is the one on the cursor; with an empty cursor the player is
            // taking, so the item is the one in the slot.
            onInteractableSlot(gui, event, cursor == null || cursor.getAmount() == 0 ? event.getCurrentItem() : cursor);
        } else {
            event.setCancelled(true);
        }

        // The option runs even when the click was cancelled above, and also on interactable slots.
        GUIOption option = gui.getAction(slot);
        if (option != null) option.click(player, event.getClick());
    }

    private static void onInteractableSlot(InventoryInteractiveGUI gui, InventoryClickEvent event, ItemStack item) {
        Consumer<InteractableSlotHandler> onSlot = gui.getOnInteractableSlot();
        if (onSlot == null) return;
        InteractableSlotHandler handler = new InteractableSlotHandler(item);
        onSlot.accept(handler);
        // This method treats both flags alike: either one cancels the Bukkit click.
        if (handler.isCancelled() || handler.isReturnItems()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        InventoryInteractiveGUI gui = openGUI((Player) event.getWhoClicked(), event.getView().getTopInventory());
        if (gui == null) return;
        for (int slot : event.getRawSlots()) {
            // A drag is refused as a whole if any one of its raw slots is a GUI slot that is not
            // interactable; slots in the player's inventory never block it.
            if (slot < gui.getInventory().getSize() && !gui.canInteract(slot)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        InventoryInteractiveGUI gui = openGUI(player, event.getInventory());
        if (gui == null) return;
        // Removing by key and value leaves alone any other GUI already registered for this player.
        GUIS.remove(player.getEntityId(), gui);
        gui.closed();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // On quit, whatever GUI is registered is dropped, a form GUI too, since no inventory has
        // to match.
        InteractiveGUI gui = GUIS.remove(event.getPlayer().getEntityId());
        if (gui != null) gui.closed();
    }
}
