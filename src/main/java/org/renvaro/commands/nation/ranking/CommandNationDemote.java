/*
 * Lowers a nation member by one rank through the rank-change event and announces the new rank to
 * the nation. This command sets no players-only flag and defaults its permission to TRUE, so it
 * checks for a player sender itself. The checks move from the sender to the target: nation,
 * MANAGE_RANKS, the target's nation, rank order, and finally whether the target already holds the
 * member rank.
 */
package org.renvaro.commands.nation.ranking;

import java.util.Collections;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.TabCompleteManager;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.general.ranks.PlayerRankChangeContext;
import org.renvaro.events.general.ranks.RankEvent;
import org.renvaro.events.general.ranks.RankIdentifier;
import org.renvaro.locale.KingdomsLang;

/**
 * /k nation demote &lt;player&gt;: lowers a nation member's nation rank by one. Needs the nation's
 * MANAGE_RANKS permission and a higher nation rank than the target.
 */
public class CommandNationDemote extends KingdomsCommand {
    public CommandNationDemote(KingdomsParentCommand parent) {
        super("demote", parent, PermissionDefault.TRUE);
    }

    @Override
    public void execute(CommandContext context) {
        // assertPlayer takes the place of the playersOnly flag, so the sender type is checked
        // inside execute before the argument and nation checks.
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;
        if (context.assertHasNation()) return;
        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        Kingdom kingdom = kingdomPlayer.getKingdom();
        Nation nation = kingdom.getNation();

        if (!kingdomPlayer.hasNationPermission(StandardKingdomPermission.MANAGE_RANKS)) {
            StandardKingdomPermission.MANAGE_RANKS.sendDeniedMessage(player);
            return;
        }

        OfflinePlayer offlinePlayer = context.getOfflinePlayer(0);
        if (offlinePlayer == null) return;
        context.var("demoted", offlinePlayer.getName());
        KingdomPlayer targetPlayer = KingdomPlayer.getKingdomPlayer(offlinePlayer);
        // Nation membership is judged through kingdoms: the target counts only when their kingdom
        // shares the sender's kingdom's nation.
        if (!kingdom.isInSameNationAs(targetPlayer.getKingdom())) {
            context.sendError(lang("not-in-nation", "&e%demoted% &cis not in your nation."));
            return;
        }

        Rank nationRank = targetPlayer.getNationRank();
        // A strictly higher rank is required, so a sender with the same nation rank as the target
        // is refused and peers cannot demote each other.
        if (!kingdomPlayer.getNationRank().isHigherThan(nationRank)) {
            context.sendError(lang("cant-demote", "&cYou can only demote members with a lower nation rank than yours&8: &e%demoted%"));
            return;
        }
        // A target already at the nation's member rank has no lower rank, so nothing is changed.
        if (nation.getRanks().isMemberRank(nationRank)) {
            context.sendError(lang("lowest", "&e%demoted% &calready has the lowest nation rank."));
            return;
        }

        // The demotion goes through a rank event that records the sender. A cancelled event stops
        // it before anything is announced.
        RankEvent event = targetPlayer.changeRank(new PlayerRankChangeContext(nation, RankIdentifier.demote()).byPlayer(kingdomPlayer));
        if (event.isCancelled()) return;

        // The new rank comes from the event. nationRank still holds the old one.
        Rank rank = event.getRank();
        // The rank placeholder is set with the rank's colour code in front of its name.
        context.getSettings().withContext(player).parse("rank", rank.getColor() + rank.getName());
        for (Player member : nation.getOnlineMembers()) {
            // The player placeholder is passed with each message, which goes to every online
            // member of the nation.
            context.sendMessage(member, lang("demoted", "&6%player% &2demoted &6%demoted% &2to %rank%&8."), "player", player.getName());
        }
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        if (context.isAtArg(0) && context.isPlayer()) {
            Player player = context.senderAsPlayer();
            Kingdom kingdom = context.getKingdom();
            // Instead of names, tab completion shows the no-kingdom or no-nation text as its only
            // entry so the sender can see why nothing is listed.
            if (kingdom == null) return Collections.singletonList(KingdomsLang.NO_KINGDOM_DEFAULT.parse(player));
            Nation nation = kingdom.getNation();
            if (nation == null) return Collections.singletonList(KingdomsLang.NO_NATION.parse(player));
            // With a nation, every matching player of it is offered, since the filter accepts
            // everyone.
            return TabCompleteManager.getKingdomPlayers(nation, context.arg(0), p -> true);
        }
        return emptyTab();
    }
}
