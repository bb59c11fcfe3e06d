/*
 * Sends an announcement to a whole nation. The sender must belong to a kingdom that is in a nation
 * and must hold the nation BROADCAST permission. The joined arguments are formatted once into a
 * message builder, and that builder is sent to every online nation member and every online spy.
 */
package org.renvaro.commands.nation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;

public class CommandNationBroadcast extends KingdomsCommand {
    public CommandNationBroadcast(KingdomsParentCommand parent) {
        super("broadcast", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;

        Player player;
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player = context.senderAsPlayer());
        if (!kingdomPlayer.hasKingdom()) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendMessage(player);
            return;
        }

        Kingdom kingdom = kingdomPlayer.getKingdom();
        // hasNation guards the later getNation call, which is read only after this check passes.
        if (!kingdom.hasNation()) {
            KingdomsLang.NO_NATION.sendMessage(player);
            return;
        }

        if (!kingdomPlayer.hasNationPermission(StandardKingdomPermission.BROADCAST)) {
            StandardKingdomPermission.BROADCAST.sendDeniedMessage(player);
            return;
        }

        Nation nation = kingdom.getNation();
        // All arguments are rejoined, so multi-word announcements work; requireArgs(1) above
        // ensures there is at least one word.
        String announcement = context.joinArgs();
        // The builder carries the nation as context, the raw text as the "message" placeholder and
        // the sender as context, and one builder is reused for every recipient.
        MessageBuilder message = new MessageBuilder().withContext(nation)
                .parse("message", announcement).withContext(player);

        @NonNull List<Player> members = nation.getOnlineMembers();
        // Spies are added to the list returned by getOnlineMembers, whether or not they belong to
        // the nation, once even when they are members.
        Bukkit.getOnlinePlayers().stream()
                .filter(p -> KingdomPlayer.getKingdomPlayer(p).isSpy() && !members.contains(p))
                .forEach(members::add);

        // Members and spies receive the same formatted line.
        for (Player online : members) {
            KingdomsLang.COMMAND_BROADCAST_FORMAT.sendMessage(online, message);
        }

    }

    @Override
    public @Nullable
    @NonNull List<String> tabComplete(@NonNull CommandSender sender, @NonNull String[] args) {
        // Only the first position gets a placeholder hint; later words get an empty list.
        if (args.length == 1) return Collections.singletonList("<message>");
        return new ArrayList<>();
    }

}
