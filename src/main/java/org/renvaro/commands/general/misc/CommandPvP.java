/*
 * Turns PvP on or off in a player's kingdom record. With one argument, the target is the named
 * player, and the sender needs the others permission. With no argument, the sender must be a
 * player and targets themselves. A second argument sets the value directly; otherwise the current
 * value is flipped.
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

public class CommandPvP extends KingdomsCommand {

    public CommandPvP() {
        super("pvp", true);
    }

    @Override
    public void execute(CommandContext context) {
        Player player;
        if (context.assertArgs(1)) {
            if (!context.hasPermission(KingdomsPluginPermission.COMMAND_PVP_OTHERS)) {
                context.sendError(KingdomsLang.COMMAND_PVP_OTHERS_PERMISSION);
                return;
            }
            if ((player = context.getPlayer(0)) == null) return;
        } else {
            if (context.assertPlayer()) return;
            player = context.senderAsPlayer();
        }

        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        // With only a target argument, assertArgs(2) fails and the setting is toggled, so true
        // becomes false.
        boolean value = context.assertArgs(2) ? context.parseBool(1) : !kingdomPlayer.isPvp();

        // The result message goes to the command sender, who is not the target when a player is
        // named.
        context.sendMessage(value ? KingdomsLang.COMMAND_PVP_ON : KingdomsLang.COMMAND_PVP_OFF);
        kingdomPlayer.setPvp(value);
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext context) {
        if (context.hasPermission(KingdomsPluginPermission.COMMAND_PVP_OTHERS)) {
            if (context.isAtArg(0)) return context.getPlayers(0);
            if (context.isAtArg(1)) return tabComplete("on", "off");
        }
        return emptyTab();
    }
}
