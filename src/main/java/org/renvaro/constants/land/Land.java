package org.renvaro.constants.land;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.metadata.KingdomsObject;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.managers.invasions.Invasion;

/**
 * One chunk the plug-in keeps data for: the kingdom that claimed it (if any), who claimed it and
 * when, its structures and turrets, and the invasions running in it. A land stays stored after it
 * is unclaimed while it holds items.
 */
public class Land extends KingdomsObject<SimpleChunkLocation> {
    private final SimpleChunkLocation location;
    private UUID kingdomId;
    private UUID claimedBy;
    private long since;
    private final Map<SimpleLocation, Structure> structures;
    private final Map<SimpleLocation, Turret> turrets;
    private final Map<SimpleLocation, ProtectionSign> protectedBlocks;
    /** Runtime only, keyed by the invading kingdom's id. */
    private final Map<UUID, Invasion> invasions = new HashMap<>();

    /**
     * A new land of the kingdom, stored in the land manager.
     */
    public Land(Kingdom kingdom, SimpleChunkLocation location) {
        this(location, kingdom.getId(), null, System.currentTimeMillis(), new HashMap<>(), new HashMap<>(), new HashMap<>());
        KingdomsDataCenter.get().getLandManager().load(this);
    }

    /**
     * Rebuilds a stored land.
     */
    public Land(SimpleChunkLocation location, UUID kingdomId, UUID claimedBy, long since,
                Map<SimpleLocation, Structure> structures, Map<SimpleLocation, Turret> turrets,
                Map<SimpleLocation, ProtectionSign> protectedBlocks) {
        this.location = Objects.requireNonNull(location, "Land location cannot be null");
        this.kingdomId = kingdomId;
        this.claimedBy = claimedBy;
        this.since = since;
        this.structures = structures;
        this.turrets = turrets;
        this.protectedBlocks = protectedBlocks;
    }

    public static Land getLand(SimpleChunkLocation location) {
        return KingdomsDataCenter.get().getLandManager().getData(location);
    }

    public static Land getLand(Location location) {
        return getLand(SimpleChunkLocation.of(location));
    }

    public static Land getLand(Block block) {
        return getLand(SimpleChunkLocation.of(block));
    }

    public static Land getLand(Chunk chunk) {
        return getLand(new SimpleChunkLocation(chunk.getWorld().getName(), chunk.getX(), chunk.getZ()));
    }

    public static Land getLand(SimpleLocation location) {
        return getLand(location.toSimpleChunkLocation());
    }

    public SimpleChunkLocation getLocation() {
        return location;
    }

    @Override
    public SimpleChunkLocation getDataKey() {
        return location;
    }

    public UUID getKingdomId() {
        return kingdomId;
    }

    /**
     * @return the owner, or null if the land is unclaimed
     */
    public Kingdom getKingdom() {
        return kingdomId == null ? null : Kingdom.getKingdom(kingdomId);
    }

    public void setKingdom(UUID kingdomId) {
        this.kingdomId = kingdomId;
    }

    public boolean isClaimed() {
        return kingdomId != null;
    }

    /**
     * @return the player who claimed it, or null if unknown or unclaimed
     */
    public UUID getClaimedBy() {
        return claimedBy;
    }

    public void setClaimedBy(UUID claimedBy) {
        this.claimedBy = claimedBy;
    }

    public long getSince() {
        return since;
    }

    public void setSince(long since) {
        this.since = since;
    }

    /**
     * Clears the claim without events; the kingdom's own chunk set is left to the caller.
     */
    public void silentUnclaim() {
        this.kingdomId = null;
        this.claimedBy = null;
        this.since = 0;
    }

    /**
     * Unclaims the land through its kingdom.
     *
     * @throws IllegalStateException if the land is not claimed
     */
    public UnclaimLandEvent unclaim(KingdomPlayer by, UnclaimLandEvent.Reason reason) {
        Kingdom kingdom = getKingdom();
        if (kingdom == null) throw new IllegalStateException("Cannot unclaim a land that is not claimed: " + location);
        return kingdom.unclaim(Collections.singleton(location), by, reason, true);
    }

    /**
     * Whether the kingdom's nexus stands in this land.
     */
    public boolean isNexusLand() {
        Kingdom kingdom = getKingdom();
        return kingdom != null && kingdom.getNexus() != null && location.equals(kingdom.getNexus().toSimpleChunkLocation());
    }

    public Map<SimpleLocation, Structure> getStructures() {
        return structures;
    }

    public Map<SimpleLocation, Turret> getTurrets() {
        return turrets;
    }

    /**
     * The protection signs of the land, keyed by the location of the block each protects.
     */
    public Map<SimpleLocation, ProtectionSign> getProtectedBlocks() {
        return protectedBlocks;
    }

    /**
     * @return the first structure that matches, or null
     */
    public Structure getStructure(Predicate<Structure> predicate) {
        for (Structure structure : structures.values()) {
            if (predicate.test(structure)) return structure;
        }
        return null;
    }

    /**
     * @return the first structure of the class, or null
     */
    public <T> T getStructure(Class<T> type) {
        for (Structure structure : structures.values()) {
            if (type.isInstance(structure)) return type.cast(structure);
        }
        return null;
    }

    /**
     * The running invasions of this land, keyed by the invading kingdom's id. Ended invasions are
     * dropped on each call.
     */
    public Map<UUID, Invasion> getInvasions() {
        invasions.values().removeIf(Invasion::hasEnded);
        return invasions;
    }

    public void addInvasion(Invasion invasion) {
        invasions.put(invasion.getAttacker().getId(), invasion);
    }

    public boolean isBeingInvaded() {
        return !getInvasions().isEmpty();
    }

    public String getCompressedData() {
        return location.getCompressedData() + compressUUID(kingdomId) + compressUUID(claimedBy) + since
                + compressCollection(structures.keySet(), SimpleLocation::toString)
                + compressCollection(structures.values(), s -> s.getLevel())
                + compressCollection(turrets.keySet(), SimpleLocation::toString)
                + compressCollection(turrets.values(), t -> t.getLevel())
                + compressCollection(protectedBlocks.values(), p -> p.getProtectionType().name() + p.getPasswordHash() + p.getPlayers() + p.getKingdoms());
    }

    @Override
    public String toString() {
        return "Land[" + location + ", kingdom=" + kingdomId + ']';
    }
}
