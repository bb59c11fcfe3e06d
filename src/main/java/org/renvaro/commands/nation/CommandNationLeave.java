/*
 * Handles the nation leave subcommand: a member of a non-capital kingdom takes that kingdom out of
 * its nation. The member needs the kingdom's NATION permission. Each failed check sends a plain
 * message rather than an error and stops. Nation members are announced to before leaveNation runs
 * with reason LEFT.
 */
package org.renvaro.commands.nation;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.members.LeaveReason;
import org.renvaro.locale.KingdomsLang;

public class CommandNationLeave extends KingdomsCommand {
    public CommandNationLeave(KingdomsParentCommand parent) {
        super("leave", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;

        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);

        if (!kingdomPlayer.hasKingdom()) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendMessage(player);
            return;
        }
        Kingdom kingdom = kingdomPlayer.getKingdom();
        if (!kingdom.hasNation()) {
            KingdomsLang.NO_NATION.sendMessage(player);
            return;
        }

        Nation nation = kingdom.getNation();

        // The capital is refused before the permission check, so even a permitted member of the
        // capital cannot use this.
        if (nation.getCapitalId().equals(kingdom.getId())) {
            KingdomsLang.COMMAND_NATION_LEAVE_CAPITAL.sendMessage(player);
            return;
        }

        // PERMISSIONS CHECK
        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.NATION)) {
            StandardKingdomPermission.NATION.sendDeniedMessage(player);
            return;
        }

        // Announced while the kingdom is still part of the nation, before it leaves.
        for (Player all : nation.getOnlineMembers()) KingdomsLang.COMMAND_NATION_LEAVE_ANNOUNCE.sendMessage(all, player);

        kingdom.leaveNation(LeaveReason.LEFT);
    }
}
