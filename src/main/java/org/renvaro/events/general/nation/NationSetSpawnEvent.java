/*
 * Carries a nation, the player setting its spawn and the proposed location to listeners, who may
 * cancel the change or pick another location. Unlike the kingdom home event, no previous spawn is
 * captured, and the constructor takes the player before the location.
 */
package org.renvaro.events.general.nation;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.NationOperator;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * A nation's spawn (home) changing; listeners may cancel it or move the new spawn.
 */
public class NationSetSpawnEvent extends KingdomsEvent implements Cancellable, NationOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Nation nation;
    private final KingdomPlayer player;
    /**
     * Mutable so listeners can move the spawn; the Location object given is stored by reference,
     * not copied.
     */
    private Location newLocation;
    private boolean cancelled;

    public NationSetSpawnEvent(Nation nation, KingdomPlayer player, Location newLocation) {
        this.nation = nation;
        this.player = player;
        this.newLocation = newLocation;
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
     * A plain getter rather than an override, since the class implements NationOperator but not
     * PlayerOperator.
     */
    public KingdomPlayer getPlayer() {
        return player;
    }

    /**
     * @return the new spawn; null removes it
     */
    public Location getNewLocation() {
        return newLocation;
    }

    public void setNewLocation(Location newLocation) {
        this.newLocation = newLocation;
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
