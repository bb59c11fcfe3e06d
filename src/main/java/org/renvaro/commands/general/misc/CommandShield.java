/*
 * Lets a kingdom member with the SETTINGS permission turn off the kingdom's active shield. The
 * sender must be a player in a kingdom, the shield must have time left, and the first argument
 * must be confirm. In every other case the command returns early with an error or a confirmation
 * prompt.
 */
package org.renvaro.commands.general.misc;

import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;

public class CommandShield extends KingdomsCommand {

    public CommandShield() {
        super("shield", true);
    }

    @Override
    public void execute(CommandContext context) {

        if (context.assertPlayer()) return;

        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        Group kingdom;
        if ((kingdom = kingdomPlayer.getKingdom()) == null) {
            context.sendError(KingdomsLang.NO_KINGDOM_DEFAULT);
            return;
        }

        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.SETTINGS)) {
            StandardKingdomPermission.SETTINGS.sendDeniedMessage(context.senderAsPlayer());
            return;
        }

        long remainingActiveTime = kingdom.getShieldTimeLeft();
        // A remaining time of zero or less means no shield is active, so there is nothing to turn
        // off.
        if (remainingActiveTime <= 0) {
            context.sendError(KingdomsLang.COMMAND_SHIELD_NO_SHIELD);
            return;
        }

        // Any first argument other than confirm (matched case-insensitively), or no argument at
        // all, only sends the confirmation prompt.
        if (context.assertArgs(1) && context.arg(0).equalsIgnoreCase("confirm")) {

            // Every online member is told who removed the shield before deactivateShield runs.
            for (Player player : kingdom.getOnlineMembers()) {
                KingdomsLang.COMMAND_SHIELD_DEACTIVATED.sendMessage(player, "executor", context.senderAsPlayer().getName());
            }
            kingdom.deactivateShield();
        } else {
            context.sendError(KingdomsLang.COMMAND_SHIELD_CONFIRM);
        }
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext context) {
        if (context.isAtArg(0)) return tabComplete("confirm");
        return emptyTab();
    }
}
