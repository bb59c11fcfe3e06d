// Stands in for the game server's container inventory (a chest-like Inventory).
package standin.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Numbered slots with a title and a holder; the viewers are kept by the views that open it. */
public class StandInInventory implements Inventory {
    protected final ItemStack[] slots;
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<>();
    private int maxStackSize = 64;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this(holder, InventoryType.CHEST, size, title);
    }

    public StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.slots = new ItemStack[size];
        this.title = title == null ? type.getDefaultTitle() : title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public int getMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public void setMaxStackSize(int size) {
        maxStackSize = size;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item;
    }

    /** The slots that addItem, first and the like search, in order. */
    protected int[] searchOrder() {
        int[] order = new int[slots.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        return order;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null) throw new IllegalArgumentException("ItemStack cannot be null");
            int left = item.getAmount();
            int max = Math.min(maxStackSize, item.getMaxStackSize());
            for (int slot : searchOrder()) {
                if (left <= 0) break;
                ItemStack present = slots[slot];
                if (present == null || !present.isSimilar(item) || present.getAmount() >= max) continue;
                int moved = Math.min(left, max - present.getAmount());
                present.setAmount(present.getAmount() + moved);
                left -= moved;
            }
            for (int slot : searchOrder()) {
                if (left <= 0) break;
                if (slots[slot] != null) continue;
                ItemStack put = item.clone();
                put.setAmount(Math.min(left, max));
                slots[slot] = put;
                left -= put.getAmount();
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null) throw new IllegalArgumentException("ItemStack cannot be null");
            int left = item.getAmount();
            for (int slot : searchOrder()) {
                if (left <= 0) break;
                ItemStack present = slots[slot];
                if (present == null || !present.isSimilar(item)) continue;
                int taken = Math.min(left, present.getAmount());
                if (taken == present.getAmount()) slots[slot] = null;
                else present.setAmount(present.getAmount() - taken);
                left -= taken;
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        return Arrays.copyOf(slots, slots.length);
    }

    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

    @Override
    public ItemStack[] getStorageContents() {
        return getContents();
    }

    @Override
    public boolean contains(Material material) {
        return first(material) >= 0;
    }

    @Override
    public int first(Material material) {
        // In this stub a null material matches no slot and gives -1. The server's inventories
        // reject a null material with an IllegalArgumentException instead.
        for (int slot : searchOrder()) if (slots[slot] != null && slots[slot].getType() == material) return slot;
        return -1;
    }

    @Override
    public int firstEmpty() {
        for (int slot : searchOrder()) if (slots[slot] == null) return slot;
        return -1;
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    /** The live list of players that have this inventory open; the views add and remove them. */
    @Override
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
