/*
 * Caches the values() arrays of several Bukkit enums once, since each values() call returns a new
 * array copy. It also builds a lookup from an inventory type to the block material that opens it.
 * The static initializer fills that map: first the types present on every supported server, then
 * further types gated on ReflectionUtils.supports checks. All members are static, and the private
 * constructor blocks instances.
 */
package org.renvaro.utils.cache;

import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.renvaro.libs.xseries.ReflectionUtils;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.utils.internal.enumeration.QuickEnumMap;

public final class EnumCache {
    public static final EntityType[] ENTITY_TYPES = EntityType.values();
    public static final ClickType[] CLICK_TYPES = ClickType.values();
    public static final BarColor[] BOSS_BAR_COLORS = BarColor.values();
    public static final BarStyle[] BOSS_BAR_STYLES = BarStyle.values();
    public static final BarFlag[] BOSS_BAR_FLAGS = BarFlag.values();
    public static final Attribute[] ATTRIBUTES = Attribute.values();
    public static final EquipmentSlot[] EQUIPMENT_SLOTS = EquipmentSlot.values();
    public static final DamageCause[] DAMAGE_CAUSES = DamageCause.values();

    /**
     * Keyed by InventoryType and filled only in the static block below. Inventory types never put
     * here, such as ones with no block form, have no mapping.
     */
    public static final Map<InventoryType, XMaterial> INVENTORY_TO_MATERIAL_MAPPING = new QuickEnumMap<>(InventoryType.values());

    static {
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.ANVIL, XMaterial.ANVIL);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.DISPENSER, XMaterial.DISPENSER);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.DROPPER, XMaterial.DROPPER);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.FURNACE, XMaterial.FURNACE);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.WORKBENCH, XMaterial.CRAFTING_TABLE);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.ENCHANTING, XMaterial.ENCHANTING_TABLE);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.BREWING, XMaterial.BREWING_STAND);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.ENDER_CHEST, XMaterial.ENDER_CHEST);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.BEACON, XMaterial.BEACON);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.HOPPER, XMaterial.HOPPER);
        // SHULKER_BOX is only added when ReflectionUtils.supports(11) holds.
        if (ReflectionUtils.supports(11)) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.SHULKER_BOX, XMaterial.SHULKER_BOX);

        // Each constant is first checked by name through supportsInventoryType. A constant missing
        // from the running server's InventoryType is then skipped instead of being referenced
        // directly.
        if (ReflectionUtils.supports(14)) {
            if (supportsInventoryType("SMITHING")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.SMITHING, XMaterial.SMITHING_TABLE);
            if (supportsInventoryType("BARREL")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.BARREL, XMaterial.BARREL);
            if (supportsInventoryType("BLAST_FURNACE"))
                INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.BLAST_FURNACE, XMaterial.BLAST_FURNACE);
            if (supportsInventoryType("LECTERN")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.LECTERN, XMaterial.LECTERN);
            if (supportsInventoryType("SMOKER")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.SMOKER, XMaterial.SMOKER);
            if (supportsInventoryType("LOOM")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.LOOM, XMaterial.LOOM);
            if (supportsInventoryType("CARTOGRAPHY"))
                INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.CARTOGRAPHY, XMaterial.CARTOGRAPHY_TABLE);
            if (supportsInventoryType("GRINDSTONE")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.GRINDSTONE, XMaterial.GRINDSTONE);
            if (supportsInventoryType("STONECUTTER"))
                INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.STONECUTTER, XMaterial.STONECUTTER);
            if (supportsInventoryType("COMPOSTER")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.COMPOSTER, XMaterial.COMPOSTER);
        }
    }

    /**
     * Returns true when InventoryType.valueOf accepts the name and false when it throws
     * IllegalArgumentException. For example, "SMOKER" on a server without that constant gives
     * false. A null name is not caught, but the only callers pass string literals.
     */
    private static boolean supportsInventoryType(String name) {
        try {
            InventoryType.valueOf(name);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Blocks instantiation; the class is used only through its static members.
     */
    private EnumCache() {
    }
}
