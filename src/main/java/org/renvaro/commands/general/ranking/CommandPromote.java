/*
 * Handles the promote command, by which a player with the MANAGE_RANKS kingdom permission raises
 * the rank of another member of their kingdom. execute only confirms the permission and the shared
 * kingdom. It then delegates to the static promote method, which does the rank checks, fires the
 * cancellable rank change built from RankIdentifier.promote(), and announces the result to online
 * kingdom members. tabComplete suggests fellow members other than the sender.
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
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.general.ranks.PlayerRankChangeContext;
import org.renvaro.events.general.ranks.PlayerRankChangeEvent;
import org.renvaro.events.general.ranks.RankIdentifier;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;

public class CommandPromote extends KingdomsCommand {
    public CommandPromote() {
        super("promote", true);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;
        if (context.assertHasKingdom()) return;

        Player player;
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player = context.senderAsPlayer());
        // execute checks only the permission and the shared kingdom. The rank checks live in
        // promote, so every caller of that static method goes through them.
        if (!kp.hasPermission(StandardKingdomPermission.MANAGE_RANKS)) {
            StandardKingdomPermission.MANAGE_RANKS.sendDeniedMessage(player);
            return;
        }

        OfflinePlayer offline;
        if ((offline = context.getOfflinePlayer(0)) == null) return;

        KingdomPlayer target = KingdomPlayer.getKingdomPlayer(offline);
        if (!kp.isInSameKingdomAs(target)) {
            KingdomsLang.COMMAND_PROMOTE_NOT_IN_KINGDOM.sendError(player, "promoted", offline.getName());
            return;
        }

        promote(kp, target);
    }

    /**
     * Returns true only when the rank change went through and was announced. Each refusal sends
     * the promoter an error and returns false, and a cancelled event returns false without any
     * message.
     */
    public static boolean promote(KingdomPlayer promoter, KingdomPlayer player) {
        Player promoterPlayer = promoter.getPlayer();
        OfflinePlayer target = player.getOfflinePlayer();
        Rank rank = player.getRank();

        // Players for whom isAdmin is true skip the rank comparison. Everyone else needs
        // isHigherThan to hold against the target's current rank.
        if (!promoter.isAdmin() && !promoter.getRank().isHigherThan(rank)) {
            KingdomsLang.COMMAND_PROMOTE_CANT_PROMOTE.sendError(promoterPlayer, "promoted", target.getName());
            return false;
        }
        // A rank that reports it cannot be promoted is refused with a message naming that rank.
        if (!rank.canBePromoted()) {
            KingdomsLang.COMMAND_PROMOTE_KING.sendError(promoterPlayer, "promoted", target.getName(), "rank", rank.getColor() + rank.getName());
            return false;
        }
        Kingdom kingdom = player.getKingdom();
        PlayerRankChangeEvent event;
        if ((event = player.changeRank(new PlayerRankChangeContext(kingdom, RankIdentifier.promote()).byPlayer(promoter))).isCancelled()) return false;
        // Reassigned to the event's rank so that the announcement shows the new rank rather than
        // the one read before the change.
        rank = event.getRank();
        for (Player member : player.getKingdom().getOnlineMembers()) {
            KingdomsLang.COMMAND_PROMOTE_PROMOTED.sendMessage(member, promoterPlayer, "rank", rank.getColor() + rank.getName(), "promoted", target.getName());
        }
        return true;
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandSender sender, @NonNull String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;

            KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
            Kingdom kingdom = kp.getKingdom();
            if (kingdom == null) {
                return Collections.singletonList(KingdomsLang.NO_KINGDOM_DEFAULT.parse(player));
            }

            if (args.length == 1)
                return TabCompleteManager.getKingdomPlayers(kingdom, args[0], p -> p != sender);
        }
        return new ArrayList<>();
    }
}
