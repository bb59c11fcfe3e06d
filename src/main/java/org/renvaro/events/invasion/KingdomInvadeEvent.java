/*
 * Announces an invasion that has already started and carries only that Invasion; unlike
 * KingdomPreInvadeEvent, it has no cancel flag.
 */
package org.renvaro.events.invasion;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.events.KingdomsEvent;
import org.renvaro.managers.invasions.Invasion;

/**
 * Fired after an invasion has started.
 */
public class KingdomInvadeEvent extends KingdomsEvent {
    /**
     * One list is shared by every instance; the server finds it through the static getHandlerList,
     * so both accessors must return this same list.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Invasion invasion;

    public KingdomInvadeEvent(Invasion invasion) {
        this.invasion = invasion;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public Invasion getInvasion() {
        return invasion;
    }
}
