/*
 * Lets listeners stop an invasion before it starts: it carries the invasion unchanged, plus a
 * cancelled flag that is false until a listener sets it and is read by the code that fired the
 * event.
 */
package org.renvaro.events.invasion;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.events.KingdomsEvent;
import org.renvaro.managers.invasions.Invasion;

/**
 * Fired before an invasion starts; cancelling it stops the invasion.
 */
public class KingdomPreInvadeEvent extends KingdomsEvent implements Cancellable {
    /**
     * One list for the whole class, returned by both getHandlerList and getHandlers as the event
     * system requires.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Invasion invasion;
    private boolean cancelled;

    public KingdomPreInvadeEvent(Invasion invasion) {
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

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
