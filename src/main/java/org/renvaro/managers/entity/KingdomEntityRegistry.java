/*
 * Static registry mapping entities to their KingdomEntity wrappers. A WeakHashMap is used, so an
 * entry disappears once its entity is no longer strongly referenced elsewhere. addMob returns any
 * wrapper it replaced for the same entity.
 */
package org.renvaro.managers.entity;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.renvaro.managers.entity.types.KingdomEntity;

public final class KingdomEntityRegistry {
    private static final WeakHashMap<Entity, KingdomEntity> mobs = new WeakHashMap<>();

    public static KingdomEntity addMob(KingdomEntity mob) {
        return mobs.put(mob.getEntity(), mob);
    }

    public static KingdomEntity removeMob(LivingEntity entity) {
        return mobs.remove(entity);
    }

    public static Map<Entity, KingdomEntity> getKingdomMobs() {
        // A read-only view of the live map, so it reflects later additions and removals.
        return Collections.unmodifiableMap(mobs);
    }

    public static boolean isKingdomEntity(LivingEntity entity){
        // Null input returns false instead of reaching the map.
        return entity != null && mobs.containsKey(entity);
    }

    public static KingdomEntity getKingdomEntity(Entity entity) {
        return mobs.get(entity);
    }

    /**
     * Removes every registered entity from its world, then empties the registry.
     */
    public static void removeAllKingdomMobs() {
        Set<Entity> entities = mobs.keySet();
        for (Entity entity : entities) {
            entity.remove();
        }
        mobs.clear();
    }
}
