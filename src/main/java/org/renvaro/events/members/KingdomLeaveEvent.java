/*
 * Lets listeners see and veto a member leaving a kingdom. It holds the player, the kingdom, and a
 * LeaveReason that tells a kick, a voluntary leave and an unpaid tax apart. It also holds a cancel
 * flag that the firing code reads afterwards.
 */
package org.renvaro.events.members;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * A member leaving their kingdom; cancelling it keeps them in.
 */
public class KingdomLeaveEvent extends KingdomsEvent implements Cancellable, KingdomOperator, PlayerOperator {
    private static final HandlerList handlers = new HandlerList();
    private final KingdomPlayer player;
    private final Kingdom kingdom;
    /**
     * Listeners can branch on the reason, e.g. allow TAX removals but cancel KICKED ones.
     */
    private final LeaveReason reason;
    private boolean cancelled;

    /**
     * No argument is checked; nulls are stored as given.
     */
    public KingdomLeaveEvent(KingdomPlayer player, Kingdom kingdom, LeaveReason reason) {
        this.player = player;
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
    public KingdomPlayer getPlayer() {
        return player;
    }

    @Override
    public Kingdom getKingdom() {
        return kingdom;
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
