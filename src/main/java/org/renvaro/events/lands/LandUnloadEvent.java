/*
 * Tells listeners that one land's data is leaving memory; it holds only that Land and has no
 * cancel flag, so listeners can react but cannot keep the data loaded.
 */
package org.renvaro.events.lands;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.Land;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired when a land's data is dropped from memory.
 */
public class LandUnloadEvent extends KingdomsEvent {
    /**
     * Shared by every instance and returned by both accessors.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Land land;

    public LandUnloadEvent(Land land) {
        this.land = land;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public Land getLand() {
        return land;
    }
}
