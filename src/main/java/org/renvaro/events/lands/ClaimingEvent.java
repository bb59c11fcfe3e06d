package org.renvaro.events.lands;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.event.Cancellable;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Base of the claim and unclaim events. Listeners may cancel it or change the set of chunks.
 */
public abstract class ClaimingEvent extends KingdomsEvent implements Cancellable, KingdomOperator, PlayerOperator {
    private final KingdomPlayer player;
    private final Kingdom kingdom;
    private final Set<SimpleChunkLocation> landLocations;
    private final boolean claiming;
    private boolean cancelled;

    /**
     * @param player   the player who claims or unclaims, or null
     * @param claiming true for claiming, false for unclaiming
     */
    protected ClaimingEvent(KingdomPlayer player, Kingdom kingdom, Set<SimpleChunkLocation> landLocations, boolean claiming) {
        this.player = player;
        this.kingdom = Objects.requireNonNull(kingdom, "Kingdom cannot be null");
        this.landLocations = new LinkedHashSet<>(Objects.requireNonNull(landLocations, "Lands cannot be null"));
        this.claiming = claiming;
    }

    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

    @Override
    public Kingdom getKingdom() {
        return kingdom;
    }

    public boolean isClaiming() {
        return claiming;
    }

    /**
     * The chunks to claim or unclaim; listeners may add or remove chunks.
     */
    public Set<SimpleChunkLocation> getLandLocations() {
        return landLocations;
    }

    /**
     * The stored lands of those chunks; chunks without stored data yet are left out.
     */
    public Iterable<Land> getLands() {
        List<Land> lands = new ArrayList<>(landLocations.size());
        for (SimpleChunkLocation location : landLocations) {
            Land land = location.getLand();
            if (land != null) lands.add(land);
        }
        return lands;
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
