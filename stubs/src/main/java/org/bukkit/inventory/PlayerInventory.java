// Stands in for the game server API's org.bukkit.inventory.PlayerInventory.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * A player's 41 slots: 0-8 the hotbar, 9-35 the main storage, 36-39 boots, leggings, chestplate and
 * helmet, 40 the off hand.
 */
public interface PlayerInventory extends Inventory {
    ItemStack[] getArmorContents();

    ItemStack getHelmet();

    ItemStack getChestplate();

    ItemStack getLeggings();

    ItemStack getBoots();

    void setHelmet(ItemStack helmet);

    void setChestplate(ItemStack chestplate);

    void setLeggings(ItemStack leggings);

    void setBoots(ItemStack boots);

    /** The held item; an AIR stack when the hand is empty. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    @Override
    HumanEntity getHolder();
}
