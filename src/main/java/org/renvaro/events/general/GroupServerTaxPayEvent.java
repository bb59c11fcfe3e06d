/*
 * Passes a group and the tax it is about to pay to listeners, who may cancel the payment or change
 * the amount through setAmount. The amount is a mutable double, so a caller that wants listener
 * changes has to read getAmount after dispatch.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.events.KingdomsEvent;

/**
 * A group paying its daily server tax; listeners may cancel it or change the amount.
 */
public class GroupServerTaxPayEvent extends KingdomsEvent implements Cancellable, GroupOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Group group;
    /**
     * No range check is made here; any double, including zero or a negative value, is stored as
     * given.
     */
    private double amount;
    private boolean cancelled;

    public GroupServerTaxPayEvent(Group group, double amount) {
        this.group = group;
        this.amount = amount;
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

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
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
