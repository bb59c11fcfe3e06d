/*
 * Carries a relation request between two kingdoms: the sender, the receiver, the relation asked
 * for and the player who sent it. Every value it carries is final, so listeners cannot redirect or
 * alter the request. Setting the cancel flag is their only way to act on it.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * A kingdom asking another for a relation; cancelling it keeps the request from being stored.
 */
public class GroupRelationshipRequestEvent extends KingdomsEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    /**
     * The kingdom making the request; to is the kingdom that receives it.
     */
    private final Kingdom from;
    private final Kingdom to;
    private final KingdomRelation relation;
    /**
     * May be null, so listeners reading getBy need a null check before using the player.
     */
    private final KingdomPlayer by;
    private boolean cancelled;

    public GroupRelationshipRequestEvent(Kingdom from, Kingdom to, KingdomRelation relation, KingdomPlayer by) {
        this.from = from;
        this.to = to;
        this.relation = relation;
        this.by = by;
    }

    /**
     * Bukkit looks up the listeners of this event class through this static method.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public Kingdom getFrom() {
        return from;
    }

    public Kingdom getTo() {
        return to;
    }

    public KingdomRelation getRelation() {
        return relation;
    }

    /**
     * @return the player who sent the request, or null if the server did
     */
    public KingdomPlayer getBy() {
        return by;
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
