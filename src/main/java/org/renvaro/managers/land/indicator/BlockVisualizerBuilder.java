/*
 * Sends fake block changes to one player to mark columns of a chunk, picking for each column a
 * height near a base y that sits at the surface. The constructor clamps the base y to the world's
 * height range and decides whether a vertical search happens. visualize then searches up or down
 * for at most the given number of steps, sends the material chosen by the visible flag and records
 * each changed block in blocks.
 */
package org.renvaro.managers.land.indicator;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.versionsupport.VersionSupport;

public final class BlockVisualizerBuilder {
    private final Player player;
    private final Chunk chunk;
    private final int baseY;
    private final int maxY;
    private final int minY;
    private final XMaterial visibleMaterial;
    private final XMaterial hiddenMaterial;
    private final boolean fixedY;
    private final int maxSteps;

    public final List<Block> blocks = new ArrayList<>();

    /**
     * @param y base y, used as is if steps is zero or lower
     */
    public BlockVisualizerBuilder(Player player, Chunk chunk, int y, int steps, XMaterial visibleMaterial, XMaterial hiddenMaterial) {
        final World world = chunk.getWorld();
        this.player = player;
        this.chunk = chunk;

        this.visibleMaterial = visibleMaterial;
        this.hiddenMaterial = hiddenMaterial;
        this.maxSteps = steps;
        this.maxY = world.getMaxHeight() - 1;
        this.minY = VersionSupport.getMinWorldHeight(world);
        // A base y outside the world range is clamped and then used as is, even when steps is
        // positive.
        if (y < minY) {
            fixedY = true;
            y = minY;
        } else if (y > maxY) {
            fixedY = true;
            y = maxY;
        } else {
            fixedY = steps <= 0;
        }
        this.baseY = y;
    }

    /**
     * @param visible whether it should use {@link #visibleMaterial} or {@link #hiddenMaterial}
     */
    public final void visualize(int x, int z, boolean visible) {
        int y = this.baseY;
        if (!fixedY) {
            int steps = this.maxSteps;
            boolean replaceable = LocationUtils.blockCanBeReplaced(chunk.getBlock(x, y + 1, z));
            // Example: with baseY 64 and air at 65, top is set and the loop walks down from 64
            // until it meets a solid block, which marks the surface. A solid block at 65 moves the
            // start to 66, and the loop walks up to the first replaceable block.
            boolean top = y + 1 <= maxY && replaceable;
            if (!replaceable) {
                y += 2;
            }

            /*
            This doesn't iterate when maxSteps is zero or lower
             */
            while (steps-- > 0 && y > minY && y < maxY) {
                boolean solid = !LocationUtils.blockCanBeReplaced(chunk.getBlock(x, y, z));
                // The search stops at a solid block when walking down or at a replaceable one when
                // walking up. It also stops when the steps run out or y reaches minY or maxY.
                if (top == solid) break;

                if (top) {
                    --y;
                } else {
                    ++y;
                }
            }
        }

        final Block block;
        final Location location = (block = chunk.getBlock(x, y, z)).getLocation();
        PlayerUtils.sendBlockChange(player, location, visible ? visibleMaterial : hiddenMaterial);
        blocks.add(block);
    }
}
