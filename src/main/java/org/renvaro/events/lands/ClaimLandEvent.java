/*
 * Carries a set of chunks being claimed for a kingdom, an optional acting player and the cause of
 * the claim through Bukkit's event system.
 */
package org.renvaro.events.lands;

import java.util.Set;

import org.bukkit.event.HandlerList;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;

/**
 * This event is called when land is claimed by a Kingdom
 */
public class ClaimLandEvent extends ClaimingEvent {
    /**
     * Bukkit finds listeners per event class through the static getHandlerList, so this class
     * keeps its own list, and getHandlers returns that same object.
     */
    private static final HandlerList handlerList = new HandlerList();
    private final ClaimLandEvent.@NonNull Reason reason;

    public ClaimLandEvent(@Nullable KingdomPlayer player, @NonNull Kingdom forKingdom, @NonNull Set<SimpleChunkLocation> chunks, ClaimLandEvent.@NonNull Reason reason) {
        super(player, forKingdom, chunks, true);
        this.reason = reason;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

   @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    public ClaimLandEvent.@NonNull Reason getReason() {
        return reason;
    }

    /**
     * Lets listeners tell player, automatic, admin and other claims apart.
     */
    public enum Reason {
        CLAIMED,
        AUTO_CLAIMED,
        CLIPBOARD,
        INITIAL_KINGDOM_CLAIMS,
        INVASION,
        ADMIN,
        CUSTOM,
    }
}
