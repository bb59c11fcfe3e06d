/*
 * Shows the player how every chunk around them relates to their kingdom. One multi-chunk indicator
 * is registered under the player's entity id and filled on an asynchronous task. If the player is
 * not in the permanent set, a delayed task removes and ends whatever indicator is registered under
 * that id once the configured stay time has passed. The player's older visualizers are cleared
 * before the new indicator is filled.
 */
package org.renvaro.commands.general.visualizer;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.land.indicator.LandIndicator;
import org.renvaro.managers.land.indicator.LandVisualizer;
import org.renvaro.managers.land.indicator.MultiLandBlockIndicator;

public class CommandVisualizeAll extends KingdomsCommand {

    public CommandVisualizeAll(KingdomsParentCommand parent) {
        super("all", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;

        final Player player = context.senderAsPlayer();
        final KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        final Kingdom kingdom = kingdomPlayer.getKingdom();
        final SimpleChunkLocation location = SimpleChunkLocation.of(player.getLocation());
        // This is a mutable holder because the anonymous task below can only capture effectively
        // final locals; it counts the chunks appended.
        final AtomicInteger counter = new AtomicInteger();
        // Null for players in the permanent set, which means no expiry task is scheduled for them.
        final BukkitTask stopper;
        if (LandVisualizer.getPermanent().contains(player.getUniqueId())) {
            stopper = null;
        } else {
            // The delay is the configured stay multiplied by 20 server ticks per second, so a stay
            // of 10 becomes 200 ticks.
            stopper = new BukkitRunnable() {
                @Override
                public void run() {
                    LandIndicator indicator;
                    // The entry is looked up again when the timer fires, so a later indicator that
                    // replaced this one is the one ended; if there is no entry, nothing happens.
                    if ((indicator = LandVisualizer.getVisualizer().remove(player.getEntityId())) != null) indicator.end();
                }
            }.runTaskLater(Kingdoms.get(), KingdomsConfig.Claims.INDICATOR_VISUALIZER_ALL_STAY.getManager().getInt() * 20L);
        }
        final MultiLandBlockIndicator indicator = new MultiLandBlockIndicator(player, stopper);

        LandVisualizer.removeVisualizers(player, true);
        new BukkitRunnable() {
            @Override
            public void run() {
                // Walks the chunks within 3 of the player's chunk; an unclaimed chunk gives a null
                // owner, which getRelationOf receives together with the viewer's kingdom.
                for (SimpleChunkLocation chunk : location.getChunksAround(3, true)) {
                    Land land = chunk.getLand();
                    Kingdom under = land == null ? null : land.getKingdom();
                    indicator.append(chunk, LandVisualizer.getRelationOf(chunk, under, kingdom));
                    counter.incrementAndGet();
                }
                // Told once the chunks are counted.
                context.sendMessage(KingdomsLang.COMMAND_VISUALIZE_ALL_SHOWING, "chunks", counter.get());
            }
        }.runTaskAsynchronously(Kingdoms.get());
        // Registration follows the scheduling call directly, and the delayed stopper finds the
        // indicator through this same map.
        LandVisualizer.getVisualizer().put(player.getEntityId(), indicator);
    }

}
