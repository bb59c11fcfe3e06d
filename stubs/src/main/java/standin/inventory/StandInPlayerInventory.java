// Stands in for the game server's player inventory (PlayerInventory, also the player's EntityEquipment).
package standin.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * 41 slots: 0-8 hotbar, 9-35 main storage, 36-39 boots, leggings, chestplate, helmet, 40 off hand,
 * and the held hotbar slot. New items go to the hotbar first, then the main storage.
 */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory, EntityEquipment {
    private static final int BOOTS = 36, LEGGINGS = 37, CHESTPLATE = 38, HELMET = 39, OFF_HAND = 40;
    private static final int[] STORAGE = new int[36];

    static {
        for (int i = 0; i < 36; i++) STORAGE[i] = i;
    }

    private final HumanEntity owner;
    private int heldSlot;

    public StandInPlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, "Inventory");
        this.owner = owner;
    }

    @Override
    protected int[] searchOrder() {
        return STORAGE;
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(slots, 36);
    }

    @Override
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(slots, BOOTS, HELMET + 1);
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(HELMET);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(CHESTPLATE);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(LEGGINGS);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(BOOTS);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(HELMET, helmet);
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
        setItem(CHESTPLATE, chestplate);
    }

    @Override
    public void setLeggings(ItemStack leggings) {
        setItem(LEGGINGS, leggings);
    }

    @Override
    public void setBoots(ItemStack boots) {
        setItem(BOOTS, boots);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return orAir(getItem(heldSlot));
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    private static ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        // This stub only records the slot. The server also tells the player's client to select
        // that hotbar slot.
        heldSlot = slot;
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
