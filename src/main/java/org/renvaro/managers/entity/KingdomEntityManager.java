/*
 * Bukkit listener that stops registered kingdom mobs from acting like ordinary mobs. On death they
 * drop nothing and give off a cloud of particles. They can't split, use portals or be tamed, and
 * their target is forced to the one their KingdomEntity holds. Each check looks the entity up in
 * KingdomEntityRegistry. Item pickup is blocked by a separate listener, which is registered only
 * when the server has EntityPickupItemEvent.
 */
package org.renvaro.managers.entity;

import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.SlimeSplitEvent;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.entity.types.KingdomEntity;
import org.renvaro.utils.Reflect;

public final class KingdomEntityManager implements Listener {
    public KingdomEntityManager(Kingdoms plugin) {
        // The check keeps PickupListener from being loaded on servers that lack this event class.
        if (Reflect.classExists("org.bukkit.event.entity.EntityPickupItemEvent"))
            plugin.registerEvent(new PickupListener());
    }

    /**
     * The location is left null here and supplied at spawn time, so one display is shared by every
     * death.
     */
    private static final ParticleDisplay deathParticles = ParticleDisplay
            .simple(null, Particle.CLOUD)
            .offset(1, 1, 1)
            .withCount(50);

    @EventHandler(priority = EventPriority.HIGHEST)
    public final void onKingdomMobDeath(EntityDeathEvent event) {
        if (KingdomEntityRegistry.isKingdomEntity(event.getEntity())) {
            // At HIGHEST priority, drops and experience added by lower-priority listeners are
            // cleared too.
            event.getDrops().clear();
            event.setDroppedExp(0);
            deathParticles.spawn(event.getEntity().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onKingdomSlimeSplit(SlimeSplitEvent event) {
        cancelIfKingdomEntity(event);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onPortalTeleport(EntityPortalEvent event) {
        cancelIfKingdomEntity(event);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onKingdomEntityTame(EntityTameEvent event) {
        cancelIfKingdomEntity(event);
    }

    /**
     * Shared with PickupListener. Non-living entities are ignored because the registry check takes
     * a LivingEntity.
     */
    static <T extends EntityEvent & Cancellable> void cancelIfKingdomEntity(T event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity)) return;

        if (KingdomEntityRegistry.isKingdomEntity((LivingEntity) entity)) event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public final void onTarget(EntityTargetEvent event) {
        if (!(event.getEntity() instanceof LivingEntity)) return;
        LivingEntity entity = (LivingEntity) event.getEntity();

        // Null means the entity is not a kingdom mob, so its targeting is left alone.
        KingdomEntity kingdomEntity = KingdomEntityRegistry.getKingdomEntity(entity);
        if (kingdomEntity == null) return;

        Entity target = event.getTarget();
        Entity expected = kingdomEntity.getTarget();
        // Compares by reference and forces the stored target, so a null stored target clears the
        // target.
        if (target != expected)
            event.setTarget(expected);
    }
}
