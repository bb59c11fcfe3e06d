/*
 * Flips the player's marker preference and applies the change at once. Turning it off clears the
 * current visualizers, and turning it on displays the indicator for the land under the player.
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

public class CommandVisualizeToggle extends KingdomsCommand {

    public CommandVisualizeToggle(KingdomsParentCommand parent) {
        super("toggle", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        final Player player = context.senderAsPlayer();

        final KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        // The old value is captured before the flip, so the branch below reacts to what was just
        // switched off or on.
        final boolean using = kingdomPlayer.isUsingMarkers();
        kingdomPlayer.setUsingMarkers(!using);
        if (using) {
            context.sendMessage(KingdomsLang.COMMAND_VISUALIZE_TOGGLE_DISABLED);
            LandVisualizer.removeVisualizers(player, true);
            return;
        }
        context.sendMessage(KingdomsLang.COMMAND_VISUALIZE_TOGGLE_ENABLED);
        // This is the same display chain as the permanent command, but it uses the KingdomPlayer
        // from the context.
        new LandVisualizer()
                .forPlayer(player, kingdomPlayer)
                .forLand(Land.getLand(player.getLocation()), player.getLocation().getChunk())
                .display(true);
    }

}
