/*
 * Handles the demote command, by which a player with the MANAGE_RANKS kingdom permission lowers
 * another member's rank and the whole online kingdom is told. execute runs a fixed chain of
 * checks, each of which sends its own message and stops on failure. It then passes the change to
 * KingdomPlayer.changeRank as a PlayerRankChangeContext built from RankIdentifier.demote(), which
 * yields a RankEvent that listeners can cancel. tabComplete suggests the sender's fellow kingdom
 * members for the single argument.
 */
package org.renvaro.commands.general.ranking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.TabCompleteManager;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.general.ranks.PlayerRankChangeContext;
import org.renvaro.events.general.ranks.RankEvent;
import org.renvaro.events.general.ranks.RankIdentifier;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;

public class CommandDemote extends KingdomsCommand {
    public CommandDemote() {
        super("demote", true);
    }

    @Override
    public void execute(CommandContext context) {
        // Each context check returns true once it has already rejected the command, so a true
        // result simply ends execution.
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;

        Player player;
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player = context.senderAsPlayer());
        if (!kp.hasKingdom()) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendMessage(player);
            return;
        }

        if (!kp.hasPermission(StandardKingdomPermission.MANAGE_RANKS)) {
            StandardKingdomPermission.MANAGE_RANKS.sendDeniedMessage(player);
            return;
        }

        OfflinePlayer offline;
        // A null result from resolving the first argument ends the command with no further message
        // here.
        if ((offline = context.getOfflinePlayer(0)) == null) return;

        KingdomPlayer target = KingdomPlayer.getKingdomPlayer(offline);
        if (!kp.isInSameKingdomAs(target)) {
            KingdomsLang.COMMAND_DEMOTE_NOT_IN_KINGDOM.sendError(player, "demoted", offline.getName());
            return;
        }


        // The demotion is refused unless the sender's rank reports isHigherThan against the
        // target's current rank.
        if (!kp.getRank().isHigherThan(target.getRank())) {
            KingdomsLang.COMMAND_DEMOTE_CANT_DEMOTE.sendError(player, "demoted", offline.getName());
            return;
        }

        Group kingdom = kp.getKingdom();
        // A target who already holds the kingdom's member rank is refused before any event is
        // fired.
        if (kingdom.getRanks().isMemberRank(target.getRank())) {
            KingdomsLang.COMMAND_DEMOTE_MEMBER.sendError(player);
            return;
        }


        RankEvent event;
        // The sender is recorded on the change context as the one making the change, and if a
        // listener cancels the resulting event, nothing is announced.
        if ((event = target.changeRank(new PlayerRankChangeContext(kingdom, RankIdentifier.demote()).byPlayer(kp))).isCancelled()) return;
        // The announced rank is taken from the event, so it shows whatever rank the change
        // produced.
        Rank rank = event.getRank();
        Object[] args = {"rank", rank.getColor() + rank.getName(), "demoted", offline.getName()};
        for (Player member : kingdom.getOnlineMembers()) {
            KingdomsLang.COMMAND_DEMOTE_DEMOTED.sendMessage(member, player, args);
        }
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandSender sender, @NonNull String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;

            KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
            Kingdom kingdom = kp.getKingdom();
            if (kingdom == null) return Collections.singletonList(KingdomsLang.NO_KINGDOM_DEFAULT.parse(player));

            // Only the first argument gets suggestions, and the filter compares each player by
            // reference to leave the sender out.
            if (args.length == 1)
                return TabCompleteManager.getKingdomPlayers(kingdom, args[0], p -> p != sender);
        }
        return new ArrayList<>();
    }
}
