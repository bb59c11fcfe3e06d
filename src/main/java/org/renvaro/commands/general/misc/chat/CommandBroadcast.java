/*
 * Sends a message from a kingdom member to every online member of that kingdom and to every online
 * spy, using the broadcast language format. The sender must be a player in a kingdom and hold the
 * broadcast kingdom permission. All arguments are joined into the message, which the builder binds
 * to the message placeholder with the sender as context.
 */
package org.renvaro.commands.general.misc.chat;

import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;

public class CommandBroadcast extends KingdomsCommand {

    public CommandBroadcast() {
        super("broadcast", true);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        // At least one word of message is needed.
        if (context.requireArgs(1)) return;
        if (context.assertHasKingdom()) return;

        Player player = context.senderAsPlayer();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);

        if (!kp.hasPermission(StandardKingdomPermission.BROADCAST)) {
            StandardKingdomPermission.BROADCAST.sendDeniedMessage(player);
            return;
        }

        String message = context.joinArgs();
        MessageBuilder builder = new MessageBuilder().parse("message", message).withContext(player);

        // Spies are appended to the list the kingdom returns here, so that list has to accept
        // additions.
        List<Player> recipients = kp.getKingdom().getOnlineMembers();
        // Spies receive the broadcast in addition to the members, whatever kingdom they belong to,
        // once even when they are members.
        Bukkit.getOnlinePlayers().stream().filter(p -> KingdomPlayer.getKingdomPlayer(p).isSpy() && !recipients.contains(p)).forEach(recipients::add);
        // A single builder serves every recipient, so each one sees the same text rendered with
        // the sender's context.
        for (Player recipient : recipients) {
            KingdomsLang.COMMAND_BROADCAST_FORMAT.sendMessage(recipient, builder);
        }
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandSender sender, @NonNull String[] args) {
        // The first word only gets a placeholder hint.
        if (args.length == 1) return Collections.singletonList("<message>");
        return emptyTab();
    }
}
