/*
 * Handles the nation promote subcommand, which lets a player with the nation-level rank-management
 * permission raise the nation rank of a player whose kingdom is in the same nation. execute runs a
 * chain of guards, each ending the command early, then hands the change to
 * KingdomPlayer.changeRank with a promote identifier and announces the resulting rank to the
 * nation's online members. tabComplete offers the nation's kingdom players for the first argument,
 * or a single line explaining why there is nothing to offer.
 */
package org.renvaro.commands.nation.ranking;

import java.util.Collections;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.TabCompleteManager;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.general.ranks.PlayerRankChangeContext;
import org.renvaro.events.general.ranks.RankEvent;
import org.renvaro.events.general.ranks.RankIdentifier;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.string.StringUtils;

public class CommandNationPromote extends KingdomsCommand {
    public CommandNationPromote(KingdomsParentCommand parent) {
        // PermissionDefault.TRUE grants the Bukkit permission to every player by default, so the
        // real gate is the nation permission check in execute.
        super("promote", parent, PermissionDefault.TRUE);
    }

    @Override
    public void execute(CommandContext context) {
        // Each helper returns true when its condition fails, and execute then stops, so
        // senderAsPlayer below is only reached for a player sender with at least one argument.
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;
        if (context.assertHasNation()) return;
        Player player = context.senderAsPlayer();
        var kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        var kingdom = kingdomPlayer.getKingdom();
        Group nation = kingdom.getNation();

        // The check is on nation permissions, so managing ranks inside one's own kingdom is not
        // enough.
        if (!kingdomPlayer.hasNationPermission(StandardKingdomPermission.MANAGE_RANKS)) {
            StandardKingdomPermission.MANAGE_RANKS.sendDeniedMessage(player);
            return;
        }

        OfflinePlayer offlinePlayer = context.getOfflinePlayer(0);
        // A null lookup ends the command with no further message from this method.
        if (offlinePlayer == null) return;
        KingdomPlayer targetPlayer = KingdomPlayer.getKingdomPlayer(offlinePlayer);
        // The target may belong to any kingdom of the nation, not only the sender's kingdom.
        if (!kingdom.isInSameNationAs(targetPlayer.getKingdom())) {
            KingdomsLang.COMMAND_NATION_PROMOTE_NOT_IN_KINGDOM.sendError(player, "promoted", offlinePlayer.getName());
            return;
        }

        Rank nationRank = targetPlayer.getNationRank();

        // The sender must strictly outrank the target, so two players of equal nation rank cannot
        // promote each other.
        if (!kingdomPlayer.getNationRank().isHigherThan(nationRank)) {
            KingdomsLang.COMMAND_NATION_PROMOTE_CANT_PROMOTE.sendError(player, "promoted", offlinePlayer.getName());
            return;
        }

        if (nationRank.isKing()) {
            KingdomsLang.COMMAND_NATION_PROMOTE_KING.sendError(player);
            return;
        }

        // A rank that cannot be promoted stops here, and the error shows the target's current rank
        // with its colour prefix.
        if (!nationRank.canBePromoted()) {
            KingdomsLang.COMMAND_NATION_PROMOTE_TO_BE_KING.sendError(player,
                    "promoted", offlinePlayer.getName(),
                    "rank", nationRank.getColor() + nationRank.getName());
            return;
        }

        // The change is scoped to the nation group and attributed to the sender; if the returned
        // event is cancelled, nobody is told anything.
        RankEvent event = targetPlayer.changeRank(new PlayerRankChangeContext(nation, RankIdentifier.promote()).byPlayer(kingdomPlayer));
        if (event.isCancelled()) return;

        // The new rank comes from the event rather than being worked out here, so the message
        // shows whatever rank changeRank settled on.
        Rank rank = event.getRank();
        // Placeholders used by the messages sent through this context below
        context.getSettings().withContext(player)
                .parse("rank", rank.getColor() + rank.getName())
                .parse("promoted", offlinePlayer.getName());

        // Each online member, the sender included, gets the message with the rank and promoted
        // placeholders set just above.
        for (Player member : nation.getOnlineMembers()) {
            context.sendMessage(member, KingdomsLang.COMMAND_NATION_PROMOTE_PROMOTED);
        }
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        // Suggestions are given only for the first argument and only to player senders; every
        // other case gets an empty tab.
        if (context.isAtArg(0) && context.isPlayer()) {
            var player = context.senderAsPlayer();
            var kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
            var kingdom = kingdomPlayer.getKingdom();

            // Returning message text as the only suggestion shows the player why no names are
            // offered.
            if (kingdom == null) return Collections.singletonList(KingdomsLang.NO_KINGDOM_DEFAULT.parse(player));
            if (!kingdomPlayer.hasNationPermission(StandardKingdomPermission.MANAGE_RANKS))
                return Collections.singletonList(StandardKingdomPermission.MANAGE_RANKS.getDeniedMessage()
                        .parse(new MessageBuilder().withContext(player).raw("permission", StringUtils.configOption(StandardKingdomPermission.MANAGE_RANKS))));
            Nation nation = kingdom.getNation();
            if (nation == null) return Collections.singletonList(KingdomsLang.NO_NATION.parse(player));
            // The filter accepts every member, so the list depends only on the nation and the
            // typed text.
            return TabCompleteManager.getKingdomPlayers(nation, context.arg(0), member -> true);
        }

        return emptyTab();
    }
}
