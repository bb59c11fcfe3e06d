// Stands in for org.bukkit.Particle (legacy constant names: SMOKE_NORMAL, SMOKE_LARGE, SPELL_WITCH).
package org.bukkit;

public enum Particle {
    CAMPFIRE_COSY_SMOKE, CLOUD, DRAGON_BREATH, FLAME, HEART, PORTAL, REDSTONE, SMOKE_LARGE, SMOKE_NORMAL, SPELL_WITCH,
    VILLAGER_HAPPY, EXPLOSION_LARGE
}
