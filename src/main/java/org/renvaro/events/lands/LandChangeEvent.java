/*
 * Reports a player crossing from one chunk into another, holding both chunk locations and the
 * player in two forms. The KingdomPlayer is resolved once in the constructor, while both lands are
 * fetched from their chunks on every call. Cancelling only sets a flag that the firing code reads.
 */
package org.renvaro.events.lands;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * A player moving from one chunk to another.
 */
public class LandChangeEvent extends KingdomsEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final KingdomPlayer kingdomPlayer;
    private final SimpleChunkLocation fromChunk;
    private final SimpleChunkLocation toChunk;
    private boolean cancelled;

    public LandChangeEvent(Player player, SimpleChunkLocation fromChunk, SimpleChunkLocation toChunk) {
        this.player = player;
        // Resolving the KingdomPlayer here, not in the getter, gives every listener the same
        // object without repeating the lookup.
        this.kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        this.fromChunk = fromChunk;
        this.toChunk = toChunk;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public Player getPlayer() {
        return player;
    }

    public KingdomPlayer getKingdomPlayer() {
        return kingdomPlayer;
    }

    public SimpleChunkLocation getFromChunk() {
        return fromChunk;
    }

    public SimpleChunkLocation getToChunk() {
        return toChunk;
    }

    /**
     * @return the stored land left, or null if there is none
     */
    public Land getFromLand() {
        // The land is not stored in the event; each call asks the chunk again.
        return fromChunk.getLand();
    }

    /**
     * @return the stored land entered, or null if there is none
     */
    public Land getToLand() {
        return toChunk.getLand();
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
