/*
 * Tracks, for each target entity, a scheduled task and the entities sent against that target. When
 * the target dies, the task is cancelled and each of those entities that is still valid is killed,
 * with a witch-spell particle at its location.
 */
package org.renvaro.managers.turrets;

import java.util.List;
import java.util.Map;

import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.data.Pair;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.utils.internal.identity.QuantumIdentityHashMap;

public class SoldierManager implements Listener {
    public static final String SOLDIER_METADATA = "SOLDIER";
    /**
     * Maps a target entity to its task and the entities sent against it.
     */
    private static final QuantumIdentityHashMap<LivingEntity, Pair<BukkitTask, List<LivingEntity>>> soldiers = new QuantumIdentityHashMap<>();

    /**
     * Returns the live map rather than a copy, so callers register and remove entries through it.
     */
    public static Map<LivingEntity, Pair<BukkitTask, List<LivingEntity>>> getSoldiers() {
        return soldiers;
    }

    @EventHandler
    public void onTargetDeath(EntityDeathEvent e) {
        // remove both looks up the entry and unregisters it, so a second death event for the same
        // entity finds nothing. Deaths of untracked entities return at the next line.
        Pair<BukkitTask, List<LivingEntity>> soldier = soldiers.remove(e.getEntity());
        if (soldier == null) return;

        soldier.getKey().cancel();
        final ParticleDisplay display = ParticleDisplay.simple(null, Particle.SPELL_WITCH);
        for (LivingEntity living : soldier.getValue()) {
            if (living.isValid()) {
                display.spawn(living.getLocation());
                living.setHealth(0.0D);
            }
        }
    }
}
