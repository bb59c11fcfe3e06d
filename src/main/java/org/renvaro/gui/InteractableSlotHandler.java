package org.renvaro.gui;

import org.bukkit.inventory.ItemStack;

/**
 * One click on a slot where the player may put or take items: the item put (or taken). Cancelling refuses the
 * click; returning the items leaves the item, as the handler changed it, with the player.
 */
public class InteractableSlotHandler {
    private final ItemStack item;
    private boolean cancelled, returnItems;

    public InteractableSlotHandler(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isReturnItems() {
        return returnItems;
    }

    public void setReturnItems(boolean returnItems) {
        this.returnItems = returnItems;
    }
}
