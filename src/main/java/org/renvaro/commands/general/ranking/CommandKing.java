/*
 * Handles the king command, by which the current king of a kingdom passes the crown to another
 * member of the same kingdom. execute checks the sender, the argument, kingdom membership and king
 * rank in turn. It then calls Kingdom.setKing with the KINGS_DECISION reason, and a cancelled
 * result stops before any message is sent. The ANNOUNCEMENTS_KING config flag decides whether the
 * announcement goes to every player or only to online kingdom members.
 */
package org.renvaro.commands.general.ranking;

import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.TabCompleteManager;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.KingdomKingChangeEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;

public class CommandKing extends KingdomsCommand {
    public CommandKing() {
        super("king", true);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;
        if (context.assertHasKingdom()) return;

        Player player;
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player = context.senderAsPlayer());
        if (!kp.getRank().isKing()) {
            KingdomsLang.COMMAND_KING_ONLY_KING.sendError(player);
            return;
        }

        OfflinePlayer offline;
        if ((offline = context.getOfflinePlayer(0)) == null) return;

        KingdomPlayer king = KingdomPlayer.getKingdomPlayer(offline);
        // The target's kingdom ID is compared only after hasKingdom succeeds. A target outside the
        // sender's kingdom skips this branch and falls through to the error at the end.
        if (king.hasKingdom() && king.getKingdomId().equals(kp.getKingdomId())) {
            // A king naming himself is rejected here, inside the same-kingdom branch.
            if (offline.getUniqueId().equals(player.getUniqueId())) {
                KingdomsLang.COMMAND_KING_SELF.sendError(player);
                return;
            }

            Kingdom kingdom = kp.getKingdom();

            if (kingdom.setKing(king, KingdomKingChangeEvent.Reason.KINGS_DECISION).isCancelled()) return;
            // The rank name is read only after setKing has run, so it reflects the target's rank
            // once the change has been applied.
            Object[] msgArgs = {"player", player.getName(), "rank", king.getRank().getName(), "king", offline.getName()};
            if (KingdomsConfig.ANNOUNCEMENTS_KING.getBoolean())
                KingdomsLang.COMMAND_KING_SET.sendEveryoneMessage(msgArgs);
            else
                for (Player member : kingdom.getOnlineMembers()) KingdomsLang.COMMAND_KING_SET.sendMessage(member, msgArgs);
            return;
        }

        KingdomsLang.COMMAND_KING_NOT_IN_KINGDOM.sendError(player, "king", offline.getName());
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandSender sender, @NonNull String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;

            KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
            Kingdom kingdom = kp.getKingdom();
            if (kingdom == null) {
                return tabComplete(KingdomsLang.NO_KINGDOM_DEFAULT.parse(player));
            }

            // Unlike the demote and promote commands, these suggestions do not filter out the
            // sender.
            if (args.length == 1) return TabCompleteManager.getKingdomPlayers(kingdom, args[0]);
        }
        return emptyTab();
    }
}
