/*
 * Carries a nation being disbanded and the reason for it. The same object is exposed as a Nation
 * and, through getGroup, as a Group, so listeners typed on GroupDisband can handle it alongside
 * the kingdom disband event. The nation and reason are fixed; only the cancel flag changes.
 */
package org.renvaro.events.general.nation;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.NationOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Nation;
import org.renvaro.events.KingdomsEvent;
import org.renvaro.events.general.GroupDisband;

/**
 * A nation being disbanded; cancelling it keeps the nation.
 */
public class NationDisbandEvent extends KingdomsEvent implements GroupDisband, NationOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Nation nation;
    private final GroupDisband.Reason reason;
    private boolean cancelled;

    public NationDisbandEvent(Nation nation, GroupDisband.Reason reason) {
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
    public Nation getNation() {
        return nation;
    }

    /**
     * Returns the nation itself, since a nation is a Group; there is no separate group field.
     */
    @Override
    public Group getGroup() {
        return nation;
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
