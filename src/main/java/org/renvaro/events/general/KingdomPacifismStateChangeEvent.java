/*
 * Reports the pacifism state a kingdom is about to take and the player asking for it, with the
 * cancel flag as the only thing listeners can act on. The state is final, so a listener cannot
 * turn a request to become pacifist into its opposite.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * A kingdom turning pacifist (or no longer pacifist); cancelling it keeps the current state.
 */
public class KingdomPacifismStateChangeEvent extends KingdomsEvent implements Cancellable, KingdomOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Kingdom kingdom;
    /**
     * True for a switch to pacifist and false for leaving it; this is the requested state, not the
     * kingdom's current one.
     */
    private final boolean pacifist;
    private final KingdomPlayer player;
    private boolean cancelled;

    public KingdomPacifismStateChangeEvent(Kingdom kingdom, boolean pacifist, KingdomPlayer player) {
        this.kingdom = kingdom;
        this.pacifist = pacifist;
        this.player = player;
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

    public boolean isPacifist() {
        return pacifist;
    }

    /**
     * A plain getter rather than an interface override, since the class implements KingdomOperator
     * but not PlayerOperator.
     */
    public KingdomPlayer getPlayer() {
        return player;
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
