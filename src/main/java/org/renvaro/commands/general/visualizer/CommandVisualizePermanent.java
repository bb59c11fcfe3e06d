/*
 * Switches a player in or out of the permanent visualizer set. Leaving the set clears their
 * visualizers; joining it immediately displays the indicator for the chunk they stand in.
 * CommandVisualizeAll reads the same set to decide whether to skip its expiry timer.
 */
package org.renvaro.commands.general.visualizer;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.land.indicator.LandVisualizer;

public class CommandVisualizePermanent extends KingdomsCommand {

    public CommandVisualizePermanent(KingdomsParentCommand parent) {
        super("permanent", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        final Player player = context.senderAsPlayer();

        // The boolean from remove is the membership test, so one call both checks and disables.
        if (LandVisualizer.getPermanent().remove(player.getUniqueId())) {
            KingdomsLang.COMMAND_VISUALIZE_PERMANENT_DISABLED.sendMessage(player);
            LandVisualizer.removeVisualizers(player, true);
        } else {
            KingdomsLang.COMMAND_VISUALIZE_PERMANENT_ENABLED.sendMessage(player);
            LandVisualizer.getPermanent().add(player.getUniqueId());

            // Land.getLand can be null on unclaimed ground; it is passed along with the chunk
            // either way.
            new LandVisualizer()
                    .forPlayer(player, KingdomPlayer.getKingdomPlayer(player))
                    .forLand(Land.getLand(player.getLocation()), player.getLocation().getChunk())
                    .display(true);
        }

    }

}
