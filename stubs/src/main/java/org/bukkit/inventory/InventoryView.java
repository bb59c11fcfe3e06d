// Stands in for the game server API's org.bukkit.inventory.InventoryView.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * An open window: a top inventory over the player's own (bottom) inventory, with the stack on the
 * cursor. Raw slots number the top inventory first, then the player's main storage (27) and hotbar (9).
 */
public abstract class InventoryView {
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract InventoryType getType();

    public abstract String getTitle();

    public abstract ItemStack getCursor();

    public abstract void setCursor(ItemStack item);

    /** The player's own window (a CRAFTING top) numbers its slots as the game does; see {@link #convertSlot(int)}. */
    private boolean isCraftingView() {
        return getTopInventory().getType() == InventoryType.CRAFTING;
    }

    public int countSlots() {
        return isCraftingView() ? 46 : getTopInventory().getSize() + 36;
    }

    /** The inventory a raw slot belongs to; null outside the window. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    /**
     * The slot index inside {@link #getInventory(int)} for a raw slot. The player's own window has
     * 0 result, 1-4 crafting grid, 5-8 helmet to boots, 9-35 main storage, 36-44 hotbar, 45 off hand.
     */
    public int convertSlot(int rawSlot) {
        int top = getTopInventory().getSize();
        if (rawSlot < top) return rawSlot;
        if (isCraftingView()) {
            if (rawSlot < 9) return 39 - (rawSlot - 5);
            if (rawSlot == 45) return 40;
            return rawSlot < 36 ? rawSlot : rawSlot - 36;
        }
        int slot = rawSlot - top;
        return slot < 27 ? slot + 9 : slot - 27;
    }

    public InventoryType.SlotType getSlotType(int rawSlot) {
        if (getInventory(rawSlot) == null) return InventoryType.SlotType.OUTSIDE;
        if (isCraftingView() && rawSlot < 9) {
            return rawSlot == 0 ? InventoryType.SlotType.RESULT : rawSlot < 5 ? InventoryType.SlotType.CRAFTING : InventoryType.SlotType.ARMOR;
        }
        if (rawSlot >= getTopInventory().getSize() && convertSlot(rawSlot) < 9) return InventoryType.SlotType.QUICKBAR;
        return InventoryType.SlotType.CONTAINER;
    }

    public void close() {
        getPlayer().closeInventory();
    }
}
