/*
 * Toggles sneak mode for the sender, or for a named player when the sender has the sneak-others
 * permission, then reports the new state to the sender.
 */
package org.renvaro.commands.general.misc;

import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.KingdomsPluginPermission;

public class CommandSneak extends KingdomsCommand {
    public CommandSneak() {
        super("sneak", true);
    }

    @Override
    public void execute(CommandContext context) {
        Player player;
        // A target argument requires the others permission before the player is looked up; a null
        // lookup ends the command.
        if (context.assertArgs(1)) {
            if (!context.hasPermission(KingdomsPluginPermission.COMMAND_SNEAK_OTHERS, true)) {
                context.sendError(KingdomsLang.COMMAND_SNEAK_OTHERS_PERMISSION);
                return;
            }

            player = context.getPlayer(0);
            if (player == null) return;
        } else {
            if (context.assertPlayer()) return;
            player = context.senderAsPlayer();
        }

        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        // The message follows the old state: if sneak mode was on, it is now off and DISABLED is
        // sent. The message goes to the command sender, not to the target.
        boolean sneakMode = kp.isInSneakMode();
        kp.setSneakMode(!sneakMode);
        context.sendMessage(sneakMode ? KingdomsLang.COMMAND_SNEAK_DISABLED : KingdomsLang.COMMAND_SNEAK_ENABLED);
    }

    @Override
    @NonNull
    public List<String> tabComplete(CommandTabContext context) {
        // Player names are suggested only for the first argument and only to senders who may
        // toggle other players.
        return context.isAtArg(0) && context.hasPermission(KingdomsPluginPermission.COMMAND_SNEAK_OTHERS, true) ?
                context.getPlayers(0)
                : emptyTab();
    }
}
