// Stands in for the game server API's org.bukkit.event.entity.CreatureSpawnEvent.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/** A living entity is about to spawn; cancelling removes it again. */
public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
    /**
     * Extends EntityEvent directly here; in Bukkit this class extends EntitySpawnEvent.
     */
    private static final HandlerList handlers = new HandlerList();
    private final SpawnReason spawnReason;
    private boolean canceled;

    public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) {
        super(spawnee);
        this.spawnReason = spawnReason;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public Location getLocation() {
        return entity.getLocation();
    }

    public SpawnReason getSpawnReason() {
        return spawnReason;
    }

    @Override
    public boolean isCancelled() {
        return canceled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        canceled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    /** Why the creature spawned. */
    public enum SpawnReason {
        NATURAL, SPAWNER, EGG, SPAWNER_EGG, LIGHTNING, BUILD_SNOWMAN, BUILD_IRONGOLEM, BUILD_WITHER,
        BREEDING, SILVERFISH_BLOCK, REINFORCEMENTS, SLIME_SPLIT, COMMAND, CUSTOM, DEFAULT
    }
}
