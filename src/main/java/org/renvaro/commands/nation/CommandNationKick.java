/*
 * Handles the nation kick subcommand, which removes another kingdom from the sender's nation. The
 * sender needs the nation KICK permission. The target is resolved from the first argument; it must
 * differ from the sender's kingdom and share its nation. The target's online members are told who
 * kicked them. The target then leaves with reason KICKED, and the nation's online members get an
 * announcement. Tab completion suggests names from the sender's nation other than their own
 * kingdom, or a single error line when the sender has no kingdom or nation.
 */
package org.renvaro.commands.nation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.TabCompleteManager;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.members.LeaveReason;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;

public class CommandNationKick extends KingdomsCommand {

    public CommandNationKick(KingdomsParentCommand parent) {
        super("kick", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;

        Player player;
        KingdomPlayer kingdomPlayer;
        Kingdom kingdom;
        if ((kingdom = (kingdomPlayer = KingdomPlayer.getKingdomPlayer(player = context.senderAsPlayer())).getKingdom()) == null) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendError(player);
            return;
        }
        if (!kingdom.hasNation()) {
            KingdomsLang.NO_NATION.sendError(player);
            return;
        }
        // PERMISSION CHECK
        if (!kingdomPlayer.hasNationPermission(StandardKingdomPermission.KICK)) {
            StandardKingdomPermission.KICK.sendDeniedMessage(player);
            return;
        }

        Kingdom targetKingdom;
        // A kingdom name that does not resolve ends the command; this method sends no message of
        // its own.
        if ((targetKingdom = context.getKingdom(0)) == null) return;
        // Compares ids, so a kingdom cannot kick itself even though it passes every later check.
        if (targetKingdom.getId().equals(kingdom.getId())) {
            KingdomsLang.COMMAND_NATION_KICK_SELF.sendError(player);
            return;
        }
        Group nation;
        // The nation is read from the target. The same-nation check makes it the sender's nation
        // too, and a null nation short-circuits before that check runs.
        if ((nation = targetKingdom.getNation()) == null || !kingdom.isInSameNationAs(targetKingdom)) {
            KingdomsLang.COMMAND_NATION_KICK_NOT_IN_KINGDOM.sendError(player, "kingdom", targetKingdom.getName());
            return;
        }

        // Placeholder name and value pairs, read in order: the nation name, the kicking kingdom
        // and the kicking player.
        Object[] args = new Object[]{
                "nation", nation.getName(),
                "kingdom", kingdom.getName(),
                "kicker", player.getName()
        };
        for (Player all : targetKingdom.getOnlineMembers())
            KingdomsLang.COMMAND_NATION_KICK_PERSON.sendMessage(all, args);

        // Built before leaveNation runs, so the announcement names the kicked kingdom as it was.
        args = new Object[]{
                "kicker", player.getName(),
                "kingdom", targetKingdom.getName()
        };
        // The kicked kingdom's members were already messaged above. Whether they also get this
        // announcement depends on what leaveNation leaves in nation.getOnlineMembers.
        targetKingdom.leaveNation(LeaveReason.KICKED);
        for (Player all : nation.getOnlineMembers())
            KingdomsLang.COMMAND_NATION_KICK_ANNOUNCE.sendMessage(all, args);

    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandSender sender, @NonNull String[] args) {
        // Only the first argument gets completions. Non-players and other positions get an empty
        // list.
        if (args.length != 1 || !(sender instanceof Player)) return new ArrayList<>();
        Player player;
        KingdomPlayer kingdomPlayer;
        Kingdom kingdom;
        if ((kingdom = (kingdomPlayer = KingdomPlayer.getKingdomPlayer(player = (Player) sender)).getKingdom()) == null) {
            return Collections.singletonList(KingdomsLang.NO_KINGDOM_DEFAULT.parse(player));
        }
        Nation nation;
        if ((nation = kingdom.getNation()) == null) {
            return Collections.singletonList(KingdomsLang.NO_NATION.parse(player));
        }

        // Unlike execute, which compares ids, this excludes the sender's kingdom by name.
        return TabCompleteManager.getKingdomMembers(nation, args[0], targetKingdom -> !targetKingdom.getName().equals(kingdom.getName()));
    }
}
