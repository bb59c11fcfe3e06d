package org.renvaro.managers.land.indicator;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.utils.PlayerUtils;

/**
 * Fake marker blocks shown to one player along the borders of chunks, coloured by the chunk's
 * relation to the player; {@link #end()} shows the real blocks again.
 */
public class LandIndicator {
    private static final int SEARCH_STEPS = 10;

    protected final Player player;
    private final BukkitTask stopper;
    private final List<Block> blocks = new CopyOnWriteArrayList<>();

    /**
     * @param stopper the task that ends this indicator, cancelled when it ends early; may be null
     */
    public LandIndicator(Player player, BukkitTask stopper) {
        this.player = player;
        this.stopper = stopper;
    }

    /**
     * The wool colour of a relation type (see {@link LandVisualizer#getRelationOf}).
     */
    public static XMaterial getMarker(String relation) {
        String color;
        switch (relation.toLowerCase(Locale.ENGLISH)) {
            case "self": color = "GREEN"; break;
            case "ally": color = "LIME"; break;
            case "truce": color = "YELLOW"; break;
            case "enemy": color = "RED"; break;
            case "nation": color = "ORANGE"; break;
            case "neutral": color = "GRAY"; break;
            default: color = "WHITE";
        }
        return XMaterial.matchXMaterial(color + "_WOOL").orElse(XMaterial.WHITE_WOOL);
    }

    /**
     * Marks the border of the chunk near the player's height, alternating the relation's wool and
     * glowstone.
     */
    protected void mark(SimpleChunkLocation chunk, String relation) {
        BlockVisualizerBuilder builder = new BlockVisualizerBuilder(player, chunk.toChunk(), player.getLocation().getBlockY() - 1,
                SEARCH_STEPS, getMarker(relation), XMaterial.GLOWSTONE);
        for (int i = 0; i < 16; i++) {
            boolean visible = i % 2 == 0;
            builder.visualize(i, 0, visible);
            builder.visualize(i, 15, visible);
            if (i != 0 && i != 15) {
                builder.visualize(0, i, visible);
                builder.visualize(15, i, visible);
            }
        }
        blocks.addAll(builder.blocks);
    }

    public void end() {
        if (stopper != null) stopper.cancel();
        if (!player.isOnline()) return;
        for (Block block : blocks) PlayerUtils.sendBlockChange(player, block);
        blocks.clear();
    }
}
