/*
 * Carries a kingdom leaving its nation, with a LeaveReason shared with the member leave event; a
 * cancel flag set by listeners tells the caller to keep the kingdom in.
 */
package org.renvaro.events.members;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.events.KingdomsEvent;

/**
 * A kingdom leaving its nation; cancelling it keeps the kingdom in.
 */
public class NationLeaveEvent extends KingdomsEvent implements Cancellable, KingdomOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Kingdom kingdom;
    private final Nation nation;
    /**
     * No player is held, so for KICKED or LEFT this event does not say who acted.
     */
    private final LeaveReason reason;
    private boolean cancelled;

    /**
     * The order here is kingdom then nation, the reverse of NationJoinEvent's constructor, so
     * callers must not swap the two.
     */
    public NationLeaveEvent(Kingdom kingdom, Nation nation, LeaveReason reason) {
        this.kingdom = kingdom;
        this.nation = nation;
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

    public Nation getNation() {
        return nation;
    }

    public LeaveReason getReason() {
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
