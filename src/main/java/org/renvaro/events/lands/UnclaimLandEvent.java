/*
 * Carries the set of chunks being removed from a kingdom's land, an optional acting player and the
 * cause through Bukkit's event system.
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
 * This Event is called when land is unclaimed from a Kingdom
 */
public class UnclaimLandEvent extends ClaimingEvent {
    private static final HandlerList handlerList = new HandlerList();
    private final UnclaimLandEvent.@NonNull Reason reason;

    public UnclaimLandEvent(@Nullable KingdomPlayer player, @NonNull Kingdom fromKingdom, @NonNull Set<SimpleChunkLocation> unclaimed, UnclaimLandEvent.@NonNull Reason reason) {
        // Uses the same base constructor as ClaimLandEvent, but with the last flag false; that
        // flag is the only difference in how the two events build their shared state.
        super(player, fromKingdom, unclaimed, false);
        this.reason = reason;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

   @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    public UnclaimLandEvent.@NonNull Reason getReason() {
        return reason;
    }

    /**
     * Unlike the claim reasons, these include OVERCLAIM and leave out INITIAL_KINGDOM_CLAIMS.
     */
    public enum Reason {
        UNCLAIMED,
        AUTO_UNCLAIMED,
        CLIPBOARD,
        INVASION,
        ADMIN,
        OVERCLAIM,
        CUSTOM,
    }
}
