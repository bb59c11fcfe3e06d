/*
 * Admin subcommand "claim" that gives the chunk the player stands in to a kingdom named in the
 * first argument, then shows the new land. execute checks the sender and argument, refuses a chunk
 * already owned by any kingdom, fires the claim with the ADMIN reason and reports the chunk
 * coordinates; tabComplete offers kingdom names.
 */
package org.renvaro.commands.admin.claim;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.TabCompleteManager;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.lands.ClaimLandEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.land.indicator.LandVisualizer;

public class CommandAdminClaim extends KingdomsCommand {
    public CommandAdminClaim(KingdomsParentCommand parent) {
        super("claim", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;

        Kingdom kingdom = context.getKingdom(0);
        if (kingdom == null) return;

        Player player = context.senderAsPlayer();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);

        // The claim covers the whole chunk containing the player's location, not just the block
        // they stand on.
        SimpleChunkLocation chunk = SimpleChunkLocation.of(player.getLocation());
        Land land = chunk.getLand();
        if (land != null) {
            Kingdom owner = land.getKingdom();
            if (owner != null) {
                // The owner is set as message context before failing, so the already-claimed
                // message can name the kingdom holding the chunk.
                context.getSettings().withContext(owner);
                context.fail(KingdomsLang.COMMAND_ADMIN_CLAIM_ALREADY_CLAIMED);
                return;
            }
        }

        // A cancelled ClaimLandEvent ends the command with no success message and no
        // visualisation.
        if(kingdom.claim(chunk, kp, ClaimLandEvent.Reason.ADMIN).isCancelled()) return;
        KingdomsLang.COMMAND_ADMIN_CLAIM_SUCCESS.sendMessage(player, "x", chunk.getX(), "z", chunk.getZ(), "kingdom", kingdom.getName());

        // chunk.getLand() is read again because the land fetched earlier was null or unowned
        // before the claim.
        new LandVisualizer().forPlayer(player, kp).forLand(chunk.getLand(), chunk.toChunk()).display(true);
    }

    @NonNull
    @Override
    public List<String> tabComplete(@NonNull CommandSender sender, @NonNull String[] args) {
        // Kingdom names are only suggested to players and only for the first argument; console
        // senders and later arguments get an empty list.
        if (sender instanceof Player && args.length == 1) {
            return TabCompleteManager.getKingdoms(args[0]);
        }

        return new ArrayList<>();
    }
}
