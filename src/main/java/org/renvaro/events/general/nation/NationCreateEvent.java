/*
 * Hands a newly created nation to listeners. Without Cancellable it only announces the creation
 * and offers no way to stop it.
 */
package org.renvaro.events.general.nation;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.NationOperator;
import org.renvaro.constants.group.Nation;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired after a new nation is created and cached.
 */
public class NationCreateEvent extends KingdomsEvent implements NationOperator {
    /**
     * Shared by every instance of this class and returned by both the static and the instance
     * getter, as Bukkit expects.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Nation nation;

    public NationCreateEvent(Nation nation) {
        this.nation = nation;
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
}
