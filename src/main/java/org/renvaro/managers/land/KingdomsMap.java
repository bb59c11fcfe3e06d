package org.renvaro.managers.land;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.MessageHandler;

/**
 * A map of the chunks around a player, each coloured by the relation of its kingdom to the
 * player's kingdom (grey: unclaimed, aqua: the player's own position). {@link #display()} sends it
 * in chat; players who switched the live map on see their own row of it in the action bar after
 * each move ({@link #displayAsScoreboard()}).
 */
public final class KingdomsMap {
    private static final int RADIUS_X = 10, RADIUS_Z = 4;
    private static final String CELL = "\u25A0";
    private static final Set<UUID> LIVE_MAP = ConcurrentHashMap.newKeySet();

    private final KingdomPlayer player;

    public KingdomsMap(KingdomPlayer player) {
        this.player = player;
    }

    public static boolean isUsingScoreboard(Player player) {
        return LIVE_MAP.contains(player.getUniqueId());
    }

    /**
     * @return whether the live map is now on
     */
    public static boolean toggleScoreboard(Player player) {
        if (LIVE_MAP.remove(player.getUniqueId())) return false;
        LIVE_MAP.add(player.getUniqueId());
        return true;
    }

    private String row(SimpleChunkLocation center, int dz) {
        Kingdom own = player.getKingdom();
        StringBuilder row = new StringBuilder(RADIUS_X * 2 * 4);
        for (int dx = -RADIUS_X; dx <= RADIUS_X; dx++) {
            if (dx == 0 && dz == 0) {
                row.append("&b").append(CELL);
                continue;
            }
            Land land = new SimpleChunkLocation(center.getWorld(), center.getX() + dx, center.getZ() + dz).getLand();
            Kingdom kingdom = land == null || !land.isClaimed() ? null : land.getKingdom();
            String color = kingdom == null ? "&7" : own == null ? KingdomRelation.NEUTRAL.getColor() : own.getRelationWith(kingdom).getColor();
            row.append(color).append(CELL);
        }
        return MessageHandler.colorize(row.toString());
    }

    public void display() {
        Player online = player.getPlayer();
        if (online == null) return;
        SimpleChunkLocation center = SimpleChunkLocation.of(online.getLocation());
        for (int dz = -RADIUS_Z; dz <= RADIUS_Z; dz++) online.sendMessage(row(center, dz));
    }

    public void displayAsScoreboard() {
        Player online = player.getPlayer();
        if (online == null) return;
        online.sendActionBar(row(SimpleChunkLocation.of(online.getLocation()), 0));
    }
}
