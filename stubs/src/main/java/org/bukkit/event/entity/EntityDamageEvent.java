// Stands in for the game server API's org.bukkit.event.entity.EntityDamageEvent.
package org.bukkit.event.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * An entity takes damage. The damage is kept per modifier (BASE plus whatever modifiers the
 * server applied); the final damage is their sum.
 */
public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Map<DamageModifier, Double> modifiers = new EnumMap<>(DamageModifier.class);
    private final DamageCause cause;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        modifiers.put(DamageModifier.BASE, damage);
    }

    public EntityDamageEvent(Entity damagee, DamageCause cause, Map<DamageModifier, Double> modifiers) {
        super(damagee);
        if (!modifiers.containsKey(DamageModifier.BASE)) throw new IllegalArgumentException("BASE DamageModifier missing");
        this.cause = cause;
        this.modifiers.putAll(modifiers);
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return getDamage(DamageModifier.BASE);
    }

    public double getDamage(DamageModifier type) {
        return modifiers.getOrDefault(type, 0.0);
    }

    /**
     * Only BASE changes in this stub, whereas Bukkit's setDamage(double) also adjusts the other
     * applicable modifiers through its modifier functions before setting BASE.
     */
    public void setDamage(double damage) {
        modifiers.put(DamageModifier.BASE, damage);
    }

    public boolean isApplicable(DamageModifier type) {
        return modifiers.containsKey(type);
    }

    public void setDamage(DamageModifier type, double damage) {
        if (!modifiers.containsKey(type)) {
            throw new UnsupportedOperationException(type + " is not applicable to " + getEntity());
        }
        modifiers.put(type, damage);
    }

    public double getFinalDamage() {
        double damage = 0;
        for (double value : modifiers.values()) damage += value;
        return damage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    /** A step of the damage calculation. */
    public enum DamageModifier {
        BASE, HARD_HAT, BLOCKING, ARMOR, RESISTANCE, MAGIC, ABSORPTION
    }

    /** What caused the damage. */
    public enum DamageCause {
        CONTACT, ENTITY_ATTACK, ENTITY_SWEEP_ATTACK, PROJECTILE, SUFFOCATION, FALL, FIRE, FIRE_TICK, MELTING,
        LAVA, DROWNING, BLOCK_EXPLOSION, ENTITY_EXPLOSION, VOID, LIGHTNING, SUICIDE, STARVATION, POISON,
        MAGIC, WITHER, FALLING_BLOCK, THORNS, DRAGON_BREATH, CUSTOM, FLY_INTO_WALL, HOT_FLOOR, CRAMMING,
        DRYOUT, FREEZE, SONIC_BOOM
    }
}
