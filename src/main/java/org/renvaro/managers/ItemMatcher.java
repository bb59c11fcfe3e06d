package org.renvaro.managers;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.MessageHandler;
import org.renvaro.utils.config.ConfigSection;

/**
 * Matches an item against a description in a config section. Every key that is set must match:
 * {@code material} (one name or a list, as {@link XMaterial#isOneOf} reads them),
 * {@code name} (the display name, colour codes allowed, compared without colours) and
 * {@code lore} (lines that must all appear in the item's lore, compared without colours).
 */
public class ItemMatcher {
    private final ConfigSection section;

    public ItemMatcher(ConfigSection section) {
        this.section = section;
    }

    public ConfigSection getSection() {
        return section;
    }

    public boolean matches(ItemStack item) {
        if (item == null) return false;
        if (section == null) return true;

        List<String> materials = section.getStringList("material");
        if (!materials.isEmpty() && !XMaterial.matchXMaterial(item).isOneOf(materials)) return false;

        String name = section.getString("name");
        List<String> lore = section.getStringList("lore");
        if (name == null && lore.isEmpty()) return true;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        if (name != null && !(meta.hasDisplayName() && plain(meta.getDisplayName()).equals(plain(name)))) return false;
        if (!lore.isEmpty()) {
            if (!meta.hasLore()) return false;
            List<String> itemLore = meta.getLore();
            for (String line : lore) {
                boolean found = false;
                for (String itemLine : itemLore) {
                    if (plain(itemLine).equals(plain(line))) {
                        found = true;
                        break;
                    }
                }
                if (!found) return false;
            }
        }
        return true;
    }

    private static String plain(String text) {
        return MessageHandler.stripColors(MessageHandler.colorize(text), false);
    }
}
