// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.XItemStack.
package org.renvaro.libs.xseries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Item stacks read from configuration, and adding items to inventories. */
public final class XItemStack {
    private XItemStack() {
    }

    /**
     * Reads an item: "material" (a material name; PLAYER_HEAD when only "skull" is given, BARRIER
     * when missing or unknown), "amount" (default 1), "damage", "name", "lore" (a list, or a text
     * whose lines are split at \n), "flags" (ItemFlag names, or ALL) and "skull" (a player's name or
     * UUID, or a skin texture). Names and lore take &amp; colour codes.
     */
    public static ItemStack deserialize(ConfigurationSection config) {
        String materialName = config.getString("material");
        Material material = materialName != null
                ? XMaterial.matchXMaterial(materialName).map(XMaterial::parseMaterial).orElse(null)
                : config.contains("skull") ? Material.PLAYER_HEAD : null;
        ItemStack item = new ItemStack(material == null ? Material.BARRIER : material);
        if (config.contains("amount")) item.setAmount(config.getInt("amount"));
        if (config.contains("damage")) item.setDurability((short) config.getInt("damage"));

        ItemMeta meta = item.getItemMeta();
        String name = config.getString("name");
        if (name != null) meta.setDisplayName(colorize(name));
        List<String> lore = new ArrayList<>();
        for (String line : config.getStringList("lore")) for (String part : line.split("\n", -1)) lore.add(colorize(part));
        if (!lore.isEmpty()) meta.setLore(lore);
        for (String flag : config.getStringList("flags")) {
            String upper = flag.trim().toUpperCase(Locale.ENGLISH);
            if (upper.equals("ALL")) meta.addItemFlags(ItemFlag.values());
            else for (ItemFlag itemFlag : ItemFlag.values()) if (itemFlag.name().equals(upper)) meta.addItemFlags(itemFlag);
        }
        String skull = config.getString("skull");
        if (skull != null && item.getType() == Material.PLAYER_HEAD) meta = SkullUtils.applySkin(meta, skull);
        item.setItemMeta(meta);
        return item;
    }

    private static String colorize(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /**
     * Adds the items to the inventory's storage slots: first onto similar stacks, then into empty
     * slots. With split, a stack holds at most the item's own stack size; without it, as many as
     * the inventory allows. Returns what did not fit.
     */
    public static List<ItemStack> addItems(Inventory inventory, boolean split, ItemStack... items) {
        List<ItemStack> leftOvers = new ArrayList<>();
        int size = inventory.getStorageContents().length;
        for (ItemStack item : items) {
            if (item == null || item.getType() == Material.AIR) continue;
            int max = split ? Math.min(item.getMaxStackSize(), inventory.getMaxStackSize()) : inventory.getMaxStackSize();
            int left = item.getAmount();
            for (int slot = 0; slot < size && left > 0; slot++) {
                ItemStack present = inventory.getItem(slot);
                if (present == null || present.getAmount() >= max || !present.isSimilar(item)) continue;
                int moved = Math.min(left, max - present.getAmount());
                present.setAmount(present.getAmount() + moved);
                left -= moved;
            }
            for (int slot = 0; slot < size && left > 0; slot++) {
                ItemStack present = inventory.getItem(slot);
                if (present != null && present.getType() != Material.AIR) continue;
                ItemStack put = item.clone();
                put.setAmount(Math.min(left, max));
                inventory.setItem(slot, put);
                left -= put.getAmount();
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftOvers.add(rest);
            }
        }
        return leftOvers;
    }

    public static void giveOrDrop(Player player, ItemStack... items) {
        giveOrDrop(player, false, items);
    }

    /** Gives the items to the player and drops what does not fit at the player's feet. */
    public static void giveOrDrop(Player player, boolean split, ItemStack... items) {
        if (items == null || items.length == 0) return;
        for (ItemStack rest : addItems(player.getInventory(), split, items)) {
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
    }

    /** Merges similar items into one stack each (amounts added up), in first-seen order. */
    public static List<ItemStack> stack(Collection<ItemStack> items) {
        List<ItemStack> stacked = new ArrayList<>();
        outer:
        for (ItemStack item : items) {
            if (item == null || item.getType() == Material.AIR) continue;
            for (ItemStack present : stacked) {
                if (present.isSimilar(item)) {
                    present.setAmount(present.getAmount() + item.getAmount());
                    continue outer;
                }
            }
            stacked.add(item.clone());
        }
        return stacked;
    }
}
