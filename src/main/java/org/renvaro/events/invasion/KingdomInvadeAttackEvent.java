package org.renvaro.events.invasion;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityDamageEvent;
import org.jetbrains.annotations.NotNull;
import org.renvaro.events.KingdomsEvent;
import org.renvaro.managers.invasions.Invasion;

/**
 * A hit between the invader and the champion during an invasion, wrapping the server's damage
 * event: changing the damage or cancelling this event changes or cancels that hit.
 */
public class KingdomInvadeAttackEvent extends KingdomsEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Invasion invasion;
    private final EntityDamageEvent damageEvent;
    private final boolean attackerChampion;

    /**
     * @param attackerChampion true if the champion hits the invader, false if the invader hits the champion
     */
    public KingdomInvadeAttackEvent(Invasion invasion, EntityDamageEvent damageEvent, boolean attackerChampion) {
        this.invasion = invasion;
        this.damageEvent = damageEvent;
        this.attackerChampion = attackerChampion;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public Invasion getInvasion() {
        return invasion;
    }

    public boolean isAttackerChampion() {
        return attackerChampion;
    }

    public EntityDamageEvent getDamageEvent() {
        return damageEvent;
    }

    /**
     * @return the entity that is hit
     */
    public Entity getEntity() {
        return damageEvent.getEntity();
    }

    public double getDamage() {
        return damageEvent.getDamage();
    }

    public void setDamage(double damage) {
        damageEvent.setDamage(damage);
    }

    public double getFinalDamage() {
        return damageEvent.getFinalDamage();
    }

    @Override
    public boolean isCancelled() {
        return damageEvent.isCancelled();
    }

    @Override
    public void setCancelled(boolean cancelled) {
        damageEvent.setCancelled(cancelled);
    }
}
