// Stands in for the game server's item meta implementation (the ItemMeta of most materials).
package standin.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

import standin.StandInDataContainer;

/** Display name, lore, flags and persistent data of an item; heads get a {@link StandInSkullMeta}. */
public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private StandInDataContainer container = new StandInDataContainer();

    /** A new empty meta of the kind that fits the material; null for AIR, which has no meta. */
    public static ItemMeta forMaterial(Material type) {
        if (type == Material.AIR) return null;
        // Only player heads get their own kind of meta here. On the server, many other materials
        // also get their own meta types, such as written books, potions and leather armour.
        return type == Material.PLAYER_HEAD || type == Material.PLAYER_WALL_HEAD ? new StandInSkullMeta() : new StandInItemMeta();
    }

    /** A copy of the meta as the material's kind of meta, keeping the common data. */
    public static ItemMeta convert(ItemMeta meta, Material type) {
        ItemMeta target = forMaterial(type);
        if (target == null) return null;
        if (target.getClass() == meta.getClass()) return meta.clone();
        StandInItemMeta from = (StandInItemMeta) meta, to = (StandInItemMeta) target;
        to.displayName = from.displayName;
        to.lore = from.lore == null ? null : new ArrayList<>(from.lore);
        to.flags = EnumSet.copyOf(from.flags);
        to.container = from.container.copy();
        return to;
    }

    /** True when the meta holds nothing, as if the stack had none. */
    public static boolean isEmpty(ItemMeta meta) {
        return ((StandInItemMeta) meta).isEmpty();
    }

    protected boolean isEmpty() {
        return displayName == null && lore == null && flags.isEmpty() && container.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    /** A copy of the lore, or null when there is none. */
    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) flags.remove(flag);
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(flags);
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta meta = (StandInItemMeta) super.clone();
            if (lore != null) meta.lore = new ArrayList<>(lore);
            meta.flags = EnumSet.copyOf(flags);
            meta.container = container.copy();
            return meta;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StandInItemMeta meta && meta.getClass() == getClass()
                && Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore)
                && flags.equals(meta.flags) && container.equals(meta.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, flags, container);
    }

    @Override
    public String toString() {
        // This stub prints as meta{name=... lore=... flags=... data=...}. The server's metas print
        // as their kind followed by _META: and their serialized fields.
        StringBuilder sb = new StringBuilder("meta{");
        if (displayName != null) sb.append("name=").append(displayName).append(' ');
        if (lore != null) sb.append("lore=").append(lore).append(' ');
        if (!flags.isEmpty()) sb.append("flags=").append(flags).append(' ');
        if (!container.isEmpty()) sb.append("data=").append(container.getKeys()).append(' ');
        return sb.toString().trim() + '}';
    }
}
