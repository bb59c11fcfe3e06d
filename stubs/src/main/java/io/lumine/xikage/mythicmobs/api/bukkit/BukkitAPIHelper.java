// Stands in for MythicMobs' io.lumine.xikage.mythicmobs.api.bukkit.BukkitAPIHelper: mob types kept in memory.
package io.lumine.xikage.mythicmobs.api.bukkit;

import io.lumine.xikage.mythicmobs.api.exceptions.InvalidMobTypeException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * Mythic mob types by name, each spawned as an entity of its base type named after the mob and its level.
 */
public final class BukkitAPIHelper {
    private final Map<String, EntityType> mobTypes = new ConcurrentHashMap<>();

    /** Stand-in only: defines a mob type (MythicMobs reads them from its mob files). */
    public void registerMobType(String name, EntityType type) {
        mobTypes.put(name, type);
    }

    public Entity spawnMythicMob(String name, Location location, int level) throws InvalidMobTypeException {
        EntityType type = mobTypes.get(name);
        if (type == null) throw new InvalidMobTypeException("Unknown mob type: " + name);
        Entity entity = location.getWorld().spawnEntity(location, type);
        entity.setCustomName(name + " [" + level + "]");
        return entity;
    }
}
