/*
 * Carries a kingdom being disbanded and the reason for it. The same object is exposed both as a
 * Kingdom and, through getGroup, as a Group, so listeners written against the shared GroupDisband
 * type handle kingdom and nation disbands alike.
 */
package org.renvaro.events.general;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.events.KingdomsEvent;

/**
 * A kingdom being disbanded; cancelling it keeps the kingdom.
 */
public class KingdomDisbandEvent extends KingdomsEvent implements GroupDisband, KingdomOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Kingdom kingdom;
    /**
     * Set once at construction, so listeners can read the reason but not change it.
     */
    private final GroupDisband.Reason reason;
    private boolean cancelled;

    public KingdomDisbandEvent(Kingdom kingdom, GroupDisband.Reason reason) {
        this.kingdom = kingdom;
        this.reason = reason;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    @Override
    public Kingdom getKingdom() {
        return kingdom;
    }

    /**
     * Returns the kingdom itself; a kingdom is a Group, so no separate group field is kept.
     */
    @Override
    public Group getGroup() {
        return kingdom;
    }

    @Override
    public GroupDisband.Reason getReason() {
        return reason;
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
