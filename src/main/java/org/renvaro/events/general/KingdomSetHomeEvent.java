/*
 * Carries a kingdom's current home, the proposed new one and the player setting it to listeners,
 * who may cancel the change or move the new home. The old home is taken from the kingdom when the
 * event is built. It therefore reflects the home as it was before the change, even if read after
 * the change is applied.
 */
package org.renvaro.events.general;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * A kingdom's home changing; listeners may cancel it or move the new home.
 */
public class KingdomSetHomeEvent extends KingdomsEvent implements Cancellable, KingdomOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Kingdom kingdom;
    private final Location oldLocation;
    /**
     * Mutable so listeners can move the home; the Location object passed in is stored by
     * reference, not copied.
     */
    private Location newLocation;
    private final KingdomPlayer player;
    private boolean cancelled;

    public KingdomSetHomeEvent(Kingdom kingdom, Location newLocation, KingdomPlayer player) {
        this.kingdom = kingdom;
        // Read here rather than passed in, which makes the kingdom argument required: a null
        // kingdom throws a NullPointerException at construction.
        this.oldLocation = kingdom.getHome();
        this.newLocation = newLocation;
        this.player = player;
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

    public Location getOldLocation() {
        return oldLocation;
    }

    /**
     * @return the new home; null removes it
     */
    public Location getNewLocation() {
        return newLocation;
    }

    public void setNewLocation(Location newLocation) {
        this.newLocation = newLocation;
    }

    /**
     * @return the player who set it, or null
     */
    public KingdomPlayer getPlayer() {
        return player;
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
