// Stands in for the game server API's org.bukkit.event.inventory.InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a slot (or outside) of an open inventory view. */
public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final ClickType click;
    private final InventoryAction action;
    private final Inventory clickedInventory;
    private final InventoryType.SlotType slotType;
    private final int whichSlot;
    private final int rawSlot;
    private ItemStack current;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        if (slot < 0) {
            this.clickedInventory = null;
            this.whichSlot = slot;
        } else {
            this.clickedInventory = view.getInventory(slot);
            this.whichSlot = view.convertSlot(slot);
            // The item is read once here, so getCurrentItem misses later inventory changes; the
            // real event reads the view on each call.
            this.current = clickedInventory.getItem(whichSlot);
        }
        this.click = click;
        this.action = action;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    public ItemStack getCurrentItem() {
        return current;
    }

    public void setCurrentItem(ItemStack stack) {
        current = stack;
        if (clickedInventory != null) clickedInventory.setItem(whichSlot, stack);
    }

    public ItemStack getCursor() {
        return getView().getCursor();
    }

    public int getSlot() {
        return whichSlot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
