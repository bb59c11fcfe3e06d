/*
 * Carries a shield purchase: the group, the buying member, the shield length and its price in
 * resource points. Listeners may cancel the purchase or rewrite the length and price. Code acting
 * on the purchase therefore needs the values left on the event after dispatch, not the ones it
 * passed in.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * A member buying a shield for their group; listeners may cancel it or change its length and cost.
 */
public class GroupShieldPurchaseEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Group group;
    private final KingdomPlayer player;
    /**
     * Milliseconds, so a one-hour shield is 3600000.
     */
    private long shieldDuration;
    /**
     * Cost in resource points, kept as a whole number; nothing here keeps it non-negative.
     */
    private long resourcePointsCost;
    private boolean cancelled;

    /**
     * The shieldDuration argument is a boxed Long that is unboxed into the long field. Passing
     * null therefore throws a NullPointerException here, before the event reaches any listener.
     */
    public GroupShieldPurchaseEvent(Group group, KingdomPlayer player, Long shieldDuration, long resourcePointsCost) {
        this.group = group;
        this.player = player;
        this.shieldDuration = shieldDuration;
        this.resourcePointsCost = resourcePointsCost;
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
    public Group getGroup() {
        return group;
    }

    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

    /**
     * @return the shield's length in milliseconds
     */
    public long getShieldDuration() {
        return shieldDuration;
    }

    public void setShieldDuration(long shieldDuration) {
        this.shieldDuration = shieldDuration;
    }

    public long getResourcePointsCost() {
        return resourcePointsCost;
    }

    public void setResourcePointsCost(long resourcePointsCost) {
        this.resourcePointsCost = resourcePointsCost;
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
