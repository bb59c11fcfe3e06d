// Stands in for the game server API's org.bukkit.inventory.EquipmentSlot.
package org.bukkit.inventory;

/** A hand or armour slot of a living entity. */
public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
