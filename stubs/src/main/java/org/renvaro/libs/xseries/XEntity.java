// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.XEntity.
package org.renvaro.libs.xseries;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;

/** Entities spawned and edited from configuration. */
public final class XEntity {
    private XEntity() {
    }

    /** Spawns the entity named by "type" (an EntityType name) and applies the rest of the section with {@link #edit}. */
    public static Entity spawn(Location location, ConfigurationSection config) {
        String type = config.getString("type");
        if (type == null) throw new IllegalArgumentException("No entity type given");
        EntityType entityType = EntityType.valueOf(type.trim().toUpperCase(Locale.ENGLISH));
        return edit(location.getWorld().spawnEntity(location, entityType), config);
    }

    /**
     * Applies what the section gives: "name", "invulnerable", "gravity", "fire-ticks", and for a
     * living entity "health", "effects" (XPotion entries) and "equipment" (item sections
     * "helmet", "chestplate", "leggings", "boots", "main-hand", "off-hand").
     */
    public static Entity edit(Entity entity, ConfigurationSection config) {
        if (config.contains("name")) entity.setCustomName(config.getString("name"));
        if (config.contains("invulnerable")) entity.setInvulnerable(config.getBoolean("invulnerable"));
        if (config.contains("gravity")) entity.setGravity(config.getBoolean("gravity"));
        if (config.contains("fire-ticks")) entity.setFireTicks(config.getInt("fire-ticks"));
        if (!(entity instanceof LivingEntity living)) return entity;

        if (config.contains("health")) living.setHealth(config.getDouble("health"));
        for (XPotion.Effect effect : XPotion.parseEffects(config.getStringList("effects"))) living.addPotionEffect(effect.getEffect());
        ConfigurationSection equip = config.getConfigurationSection("equipment");
        EntityEquipment equipment = living.getEquipment();
        if (equip != null && equipment != null) {
            ConfigurationSection item;
            if ((item = equip.getConfigurationSection("helmet")) != null) equipment.setHelmet(XItemStack.deserialize(item));
            if ((item = equip.getConfigurationSection("chestplate")) != null) equipment.setChestplate(XItemStack.deserialize(item));
            if ((item = equip.getConfigurationSection("leggings")) != null) equipment.setLeggings(XItemStack.deserialize(item));
            if ((item = equip.getConfigurationSection("boots")) != null) equipment.setBoots(XItemStack.deserialize(item));
            if ((item = equip.getConfigurationSection("main-hand")) != null) equipment.setItemInMainHand(XItemStack.deserialize(item));
            if ((item = equip.getConfigurationSection("off-hand")) != null) equipment.setItemInOffHand(XItemStack.deserialize(item));
        }
        return entity;
    }
}
