package org.renvaro.events.items.turrets;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.events.KingdomsEvent;

/**
 * A turret about to act on a target (shoot, heal, explode...); cancelling it stops that action.
 */
public class TurretActivateEvent extends KingdomsEvent implements Cancellable, KingdomOperator {
    private static final HandlerList handlers = new HandlerList();
    private final LivingEntity target;
    private final Turret turret;
    private final Kingdom kingdom;
    private final Land land;
    private final Location origin;
    private final Entity projectile;
    private final long time = System.currentTimeMillis();
    private boolean cancelled;

    /**
     * @param origin     where the turret acts from
     * @param projectile the projectile the turret shot, or null if it shoots none
     */
    public TurretActivateEvent(LivingEntity target, Turret turret, Kingdom kingdom, Land land, Location origin, Entity projectile) {
        this.target = target;
        this.turret = turret;
        this.kingdom = kingdom;
        this.land = land;
        this.origin = origin;
        this.projectile = projectile;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public Turret getTurret() {
        return turret;
    }

    /**
     * @return the turret's owner
     */
    @Override
    public Kingdom getKingdom() {
        return kingdom;
    }

    public Land getLand() {
        return land;
    }

    public Location getOrigin() {
        return origin;
    }

    public Entity getProjectile() {
        return projectile;
    }

    /**
     * @return when the event was created, in milliseconds
     */
    public long getTime() {
        return time;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
