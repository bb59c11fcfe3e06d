/*
 * Signals that a mass war has ended; it holds no data beyond its own handler list.
 */
package org.renvaro.events.masswar;

import org.bukkit.event.HandlerList;
import org.renvaro.events.KingdomsEvent;
import org.jetbrains.annotations.NotNull;

public class MassWarEndEvent extends KingdomsEvent {
    private static final HandlerList handlerList = new HandlerList();

    public MassWarEndEvent() {
        // Passes true to KingdomsEvent, as the start event does.
        super(true);
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

   @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }
}
