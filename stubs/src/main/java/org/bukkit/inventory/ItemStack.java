// Stands in for the game server API's org.bukkit.inventory.ItemStack.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.inventory.StandInItemMeta;

/**
 * A stack of one material with an amount, a durability and an optional meta. The meta is made for
 * the material the first time it is asked for; getItemMeta() hands out a copy.
 */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount);
        this.durability = stack.durability;
        if (stack.meta != null) this.meta = stack.meta.clone();
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        if (meta != null) meta = StandInItemMeta.convert(meta, type);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Deprecated
    public short getDurability() {
        return durability;
    }

    @Deprecated
    public void setDurability(short durability) {
        this.durability = durability;
    }

    /** 1 for tools, weapons, armour and the like, 16 for pearls, eggs, snowballs, signs and buckets, else 64. */
    public int getMaxStackSize() {
        String name = type.name();
        if (name.endsWith("_SWORD") || name.endsWith("_PICKAXE") || name.endsWith("_AXE") || name.endsWith("_SHOVEL")
                || name.endsWith("_HOE") || name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE")
                || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS") || name.endsWith("BOW") || name.endsWith("_BUCKET")
                || name.endsWith("POTION") || name.endsWith("_BOOK") || name.endsWith("_STEW") || name.endsWith("_SOUP")
                || name.endsWith("_BOAT") || name.endsWith("MINECART") || name.endsWith("SHULKER_BOX")
                || type == Material.SHIELD || type == Material.TRIDENT || type == Material.ELYTRA || type == Material.SADDLE
                || type == Material.SHEARS || type == Material.FISHING_ROD || type == Material.FLINT_AND_STEEL
                || type == Material.TOTEM_OF_UNDYING || type == Material.CAKE) return 1;
        if (type == Material.ENDER_PEARL || type == Material.EGG || type == Material.SNOWBALL || type == Material.BUCKET
                || type == Material.HONEY_BOTTLE || name.endsWith("_SIGN")) return 16;
        return 64;
    }

    /** A copy of the meta (made for the material when the stack has none yet); null for AIR. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        return StandInItemMeta.forMaterial(type);
    }

    public boolean hasItemMeta() {
        return meta != null && !StandInItemMeta.isEmpty(meta);
    }

    /** Copies the meta into this stack; null clears it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : StandInItemMeta.convert(itemMeta, type);
        return true;
    }

    /** Same material, durability and meta; the amount is not compared. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        if (stack == this) return true;
        return type == stack.type && durability == stack.durability && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack stack && amount == stack.amount && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31 + type.hashCode();
        hash = hash * 31 + amount;
        hash = hash * 31 + (durability & 0xffff);
        return hash * 31 + (hasItemMeta() ? meta.hashCode() : 0);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack itemStack = (ItemStack) super.clone();
            if (meta != null) itemStack.meta = meta.clone();
            return itemStack;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + '}';
    }
}
