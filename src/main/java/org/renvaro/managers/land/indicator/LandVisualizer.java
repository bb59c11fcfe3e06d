package org.renvaro.managers.land.indicator;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.MessageHandler;
import org.renvaro.main.Kingdoms;

/**
 * Shows a player which land a chunk belongs to: a message in the action bar naming the land's
 * kingdom in the colour of its relation, and marker blocks along the chunk's border. Markers go
 * away after "claims.indicator.visualizer.all.stay" seconds unless the player's visualizer is
 * permanent.
 */
public class LandVisualizer {
    private static final Set<UUID> PERMANENT = ConcurrentHashMap.newKeySet();
    private static final Map<Integer, LandIndicator> VISUALIZERS = new ConcurrentHashMap<>();

    private Player player;
    private KingdomPlayer kingdomPlayer;
    private Land land;
    private Chunk chunk;

    public LandVisualizer() {
    }

    /**
     * Players whose markers stay until they are removed.
     */
    public static Set<UUID> getPermanent() {
        return PERMANENT;
    }

    /**
     * The markers shown to each player, by entity id.
     */
    public static Map<Integer, LandIndicator> getVisualizer() {
        return VISUALIZERS;
    }

    /**
     * @param restore show the real blocks again
     */
    public static void removeVisualizers(Player player, boolean restore) {
        LandIndicator indicator = VISUALIZERS.remove(player.getEntityId());
        if (indicator != null && restore) indicator.end();
    }

    /**
     * The relation type of the chunk for a viewer: "wilderness" for unclaimed land, "neutral" for a
     * viewer without a kingdom, otherwise the relation's name ("self", "ally", "enemy"...) in lower
     * case.
     */
    public static String getRelationOf(SimpleChunkLocation chunk, Kingdom landKingdom, Kingdom viewerKingdom) {
        if (landKingdom == null) return "wilderness";
        if (viewerKingdom == null) return "neutral";
        return viewerKingdom.getRelationWith(landKingdom).name().toLowerCase(Locale.ENGLISH);
    }

    public LandVisualizer forPlayer(Player player, KingdomPlayer kingdomPlayer) {
        this.player = player;
        this.kingdomPlayer = kingdomPlayer;
        return this;
    }

    public LandVisualizer forLand(Land land, Chunk chunk) {
        this.land = land;
        this.chunk = chunk;
        return this;
    }

    private Kingdom landKingdom() {
        return land == null || !land.isClaimed() ? null : land.getKingdom();
    }

    private SimpleChunkLocation location() {
        return new SimpleChunkLocation(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());
    }

    private String relation() {
        return getRelationOf(location(), landKingdom(), kingdomPlayer.getKingdom());
    }

    /**
     * @param indicators also show the markers
     */
    public void display(boolean indicators) {
        displayMessages();
        if (indicators) displayIndicators();
    }

    public void displayIndicators() {
        SimpleChunkLocation location = location();
        BukkitTask stopper = null;
        if (!PERMANENT.contains(player.getUniqueId())) {
            int entityId = player.getEntityId();
            long ticks = KingdomsConfig.Claims.INDICATOR_VISUALIZER_ALL_STAY.getManager().getInt() * 20L;
            stopper = Bukkit.getScheduler().runTaskLater(Kingdoms.get(), () -> {
                LandIndicator indicator = VISUALIZERS.remove(entityId);
                if (indicator != null) indicator.end();
            }, ticks);
        }
        LandIndicator indicator = new LandIndicator(player, stopper);
        LandIndicator previous = VISUALIZERS.put(player.getEntityId(), indicator);
        if (previous != null) previous.end();
        indicator.mark(location, relation());
    }

    public void displayMessages() {
        Kingdom kingdom = landKingdom();
        String text;
        if (kingdom == null) {
            text = "&2Wilderness";
        } else {
            Kingdom own = kingdomPlayer.getKingdom();
            String color = own == null ? "&7" : own.getRelationWith(kingdom).getColor();
            text = color + kingdom.getName() + " &8(" + color + relation() + "&8)";
        }
        player.sendActionBar(MessageHandler.colorize(text));
    }
}
