/*
 * Carries a kingdom, the player about to become its king and the reason, to listeners who may
 * cancel the change or pick another player through setNewKing. The kingdom and reason are fixed,
 * while the new king is writable. Whoever fires the event must read getNewKing afterwards to
 * honour a listener's choice.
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
 * A kingdom getting a new king; listeners may cancel it or crown someone else.
 */
public class KingdomKingChangeEvent extends KingdomsEvent implements Cancellable, KingdomOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Kingdom kingdom;
    /**
     * Mutable so listeners can crown someone else; nothing here checks that the replacement is a
     * member of the kingdom.
     */
    private KingdomPlayer newKing;
    /**
     * Refers to the nested Reason enum below, not to the GroupDisband reason used by the disband
     * events.
     */
    private final Reason reason;
    private boolean cancelled;

    public KingdomKingChangeEvent(Kingdom kingdom, KingdomPlayer newKing, Reason reason) {
        this.kingdom = kingdom;
        this.newKing = newKing;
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

    public KingdomPlayer getNewKing() {
        return newKing;
    }

    public void setNewKing(KingdomPlayer newKing) {
        this.newKing = newKing;
    }

    public Reason getReason() {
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

    /**
     * Why the king changed.
     */
    public enum Reason {
        /** The king handed the crown over. */
        KINGS_DECISION,
        /** An admin set the king. */
        ADMIN
    }
}
