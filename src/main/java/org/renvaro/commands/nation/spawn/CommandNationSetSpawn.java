/*
 * Handles the nation setspawn command for a player with a nation. It checks the nation SETTINGS
 * permission, takes the player's current location and, when the home.claimed option is on,
 * requires that chunk to be claimed by the player's own kingdom. It then stores the location
 * through CommandSetHome.setHome as the nation's home, which is the value the nation spawn command
 * teleports to.
 */
package org.renvaro.commands.nation.spawn;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.home.CommandSetHome;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;

/**
 * /k nation setspawn: sets the nation's spawn where the player stands (on the kingdom's own land
 * when homes must be claimed). Needs the nation's SETTINGS permission.
 */
public class CommandNationSetSpawn extends KingdomsCommand {
    public CommandNationSetSpawn(KingdomsParentCommand parent) {
        super("setspawn", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertHasNation()) return;
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();

        // The permission is checked before the location, so a player without SETTINGS gets the
        // denial message even when standing outside the kingdom's land.
        if (!kp.hasNationPermission(StandardKingdomPermission.SETTINGS)) {
            StandardKingdomPermission.SETTINGS.sendDeniedMessage(player);
            return;
        }
        Location location = player.getLocation();
        // The claim test asks the player's kingdom, not the nation, so land held by another
        // kingdom of the same nation is refused. With home.claimed off, the check is skipped and
        // any location is accepted.
        if (KingdomsConfig.HOME_CLAIMED.getBoolean() && !kingdom.isClaimed(SimpleChunkLocation.of(location))) {
            context.sendError(lang("not-claimed", "&cThe nation spawn can only be set on your kingdom's land."));
            return;
        }
        CommandSetHome.setHome(kingdom.getNation(), location, kp);
    }
}
