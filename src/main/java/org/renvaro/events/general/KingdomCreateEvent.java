/*
 * Hands a newly created kingdom to listeners. It is not cancellable, so listeners can only react
 * to the creation, not stop it.
 */
package org.renvaro.events.general;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired after a new kingdom is created and cached.
 */
public class KingdomCreateEvent extends KingdomsEvent implements KingdomOperator {
    /**
     * One handler list serves all instances of this class; Bukkit reaches it through
     * getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Kingdom kingdom;

    public KingdomCreateEvent(Kingdom kingdom) {
        this.kingdom = kingdom;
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
}
