/*
 * Admin subcommand "unclaim" that removes the claim on the land the player stands on, whatever
 * kingdom owns it, and attaches the "all" child for bulk removal.
 */
package org.renvaro.commands.admin.claim;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.locale.KingdomsLang;

public class CommandAdminUnclaim extends KingdomsParentCommand {
    public CommandAdminUnclaim(KingdomsParentCommand parent) {
        super("unclaim", parent);

        // The child is built with this command as its parent, placing it under "unclaim".
        new CommandAdminUnclaimAll(this);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;

        Player player = context.senderAsPlayer();
        Land land = Land.getLand(player.getLocation());
        // A missing land record and land with no kingdom are both treated as not claimed.
        Group group = land == null ? null : land.getKingdom();

        if (group == null) {
            KingdomsLang.COMMAND_ADMIN_UNCLAIM_NOT_CLAIMED.sendError(player);
            return;
        }

        // A cancelled event stops silently; otherwise coordinates and group are read after
        // unclaiming, so the message still names the former owner.
        if (land.unclaim(KingdomPlayer.getKingdomPlayer(player), UnclaimLandEvent.Reason.ADMIN).isCancelled()) return;
        SimpleChunkLocation location = land.getLocation();
        KingdomsLang.COMMAND_ADMIN_UNCLAIM_SUCCESS.sendMessage(player, "x", location.getX(), "z", location.getZ(), "kingdom", group.getName());
    }
}
