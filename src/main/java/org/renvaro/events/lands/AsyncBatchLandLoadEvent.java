package org.renvaro.events.lands;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.Land;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired off the main thread after a batch of lands was loaded; claimed and unclaimed lands alike.
 */
public class AsyncBatchLandLoadEvent extends KingdomsEvent {
    private static final HandlerList handlers = new HandlerList();
    private final Iterable<Land> lands;

    public AsyncBatchLandLoadEvent(Iterable<Land> lands) {
        super(true);
        this.lands = lands;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public Iterable<Land> getLands() {
        return lands;
    }
}
