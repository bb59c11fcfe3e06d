// Stands in for the game server's entity equipment (org.bukkit.inventory.EntityEquipment) of mobs and armor stands.
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

/** Armour and hands of a non-player living entity (a player's equipment is its inventory). */
public final class StandInEquipment implements EntityEquipment {
    private volatile ItemStack helmet, chestplate, leggings, boots, mainHand, offHand;

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item.clone();
    }

    private static ItemStack copy(ItemStack item) {
        return item == null ? null : item.clone();
    }

    @Override
    public ItemStack getItemInMainHand() {
        return orAir(mainHand);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        mainHand = copy(item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return orAir(offHand);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        offHand = copy(item);
    }

    @Override
    public ItemStack getHelmet() {
        return orAir(helmet);
    }

    @Override
    public void setHelmet(ItemStack item) {
        helmet = copy(item);
    }

    @Override
    public ItemStack getChestplate() {
        return orAir(chestplate);
    }

    @Override
    public void setChestplate(ItemStack item) {
        chestplate = copy(item);
    }

    @Override
    public ItemStack getLeggings() {
        return orAir(leggings);
    }

    @Override
    public void setLeggings(ItemStack item) {
        leggings = copy(item);
    }

    @Override
    public ItemStack getBoots() {
        return orAir(boots);
    }

    @Override
    public void setBoots(ItemStack item) {
        boots = copy(item);
    }
}
