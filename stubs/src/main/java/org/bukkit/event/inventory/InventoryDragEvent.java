// Stands in for the game server API's org.bukkit.event.inventory.InventoryDragEvent.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** The cursor stack is dragged over several slots; the map gives each raw slot its new item. */
public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final boolean rightClick;
    private final Map<Integer, ItemStack> addedItems;
    private final ItemStack oldCursor;
    private ItemStack newCursor;

    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right,
                              Map<Integer, ItemStack> slots) {
        super(what);
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.rightClick = right;
        this.addedItems = slots;
    }

    public Map<Integer, ItemStack> getNewItems() {
        // Gives the passed map itself, which a handler can change; the real event returns an
        // unmodifiable view of it.
        return addedItems;
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    public ItemStack getCursor() {
        return newCursor;
    }

    public ItemStack getOldCursor() {
        return oldCursor.clone();
    }

    public boolean isRightClick() {
        return rightClick;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
