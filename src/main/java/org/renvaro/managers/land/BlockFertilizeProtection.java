/*
 * Cancels a block fertilize event when any block it would change sits on a structure, turret or
 * protected sign inside claimed land, or when the fertilizing player fails the building check for
 * that block's chunk. The changed block states are checked in order, and the first one that fails
 * cancels the whole event and stops the loop, so at most one set of error messages is sent. If no
 * player caused the growth, only the structure, turret and sign check applies and no message is
 * sent.
 */
package org.renvaro.managers.land;

import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.renvaro.abstraction.KingdomsProcessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.ProtectionSign;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.LocationUtils;

final class BlockFertilizeProtection implements Listener {
    BlockFertilizeProtection() {}

    @EventHandler(ignoreCancelled = true)
    private static void onBlockFertilize(BlockFertilizeEvent event) {
        Player player = event.getPlayer();
        // The global switch and the disabled-world check run before any per-block work, and the
        // world check uses the fertilized block rather than each grown block.
        if (LandProtectionManager.DISABLED) return;
        if (KingdomsConfig.DISABLED_WORLDS.isInDisabledWorld(event.getBlock())) return;
        // kp stays null when no player is involved, which is fine because BuildingProcessor below
        // is only built when player is non-null.
        KingdomPlayer kp = player == null ? null : KingdomPlayer.getKingdomPlayer(player);

        for (BlockState block : event.getBlocks()) {
            SimpleLocation loc = SimpleLocation.of(block.getLocation());
            SimpleChunkLocation chunk = loc.toSimpleChunkLocation();
            Land land = chunk.getLand();
            // A fresh builder is made for each grown block so its location placeholders match that
            // block, with the possibly null player as context.
            MessageBuilder builder = LocationUtils.getLocationEdits(
                    new MessageBuilder().withContext(player),
                    loc, ""
            );
            // Check if it's a protected structure, turret or protection sign
            if (land != null && (
                    land.getStructures().containsKey(loc) ||
                            land.getTurrets().containsKey(loc) ||
                            ProtectionSign.isProtected(loc.getBlock()))) {
                // The event is still cancelled when there is no player; only the messages need
                // one.
                if (player != null) {
                    KingdomsLang.LANDS_GROW_STRUCTURE_ERROR.sendError(player, builder);
                    KingdomsLang.LANDS_GROW_STRUCTURE_PROTECTED.sendError(player, builder);
                }
                event.setCancelled(true);
                // One protected block is enough to cancel the growth, so the remaining block
                // states are not checked.
                break;
            }

            KingdomsProcessor processor;
            // processor is assigned inside the condition, and the short-circuit on player != null
            // means it is always set before sendIssue uses it on the next lines.
            if (player != null && !((processor = new BuildingProcessor(player, kp, chunk, false).process()).isSuccessful())) {
                KingdomsLang.LANDS_GROW_STRUCTURE_ERROR.sendError(player, builder);
                processor.sendIssue(player);
                event.setCancelled(true);
                break;
            }
        }
    }
}
