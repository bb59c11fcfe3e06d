/*
 * Removes the sender's kingdom nexus after checking, in order, that the sender is a player, has a
 * kingdom, holds the structures permission, may remove it by config or plugin permission, has a
 * placed nexus, and (for non-admins, when the invasion setting forbids it) that the nexus chunk is
 * not under invasion. The structure is then looked up by the nexus location in its chunk's land
 * and removed with a context that records the remover.
 */
package org.renvaro.commands.general.nexus;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.main.KingdomsPluginPermission;

import static org.renvaro.locale.KingdomsLang.*;

public class CommandNexusRemove extends KingdomsCommand {
    public CommandNexusRemove(@Nullable KingdomsParentCommand parent) {
        super("remove", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        Group kingdom = kp.getKingdom();
        if (kingdom == null) {
            NO_KINGDOM_DEFAULT.sendMessage(player);
            return;
        }
        if (!kp.hasPermission(StandardKingdomPermission.STRUCTURES)) {
            StandardKingdomPermission.STRUCTURES.sendDeniedMessage(player);
            return;
        }

        // Removal passes if the config allows it for everyone or the sender holds the plugin's
        // nexus-remove permission.
        if (!KingdomsConfig.NEXUS_ALLOW_REMOVAL.getBoolean() && !context.hasPermission(KingdomsPluginPermission.NEXUS_REMOVE, true)) {
            COMMAND_NEXUS_REMOVE_PERMISSION.sendMessage(player);
            return;
        }
        SimpleLocation nexus = kingdom.getNexus();
        if (nexus == null) {
            COMMAND_NEXUS_REMOVE_NOT_PLACED.sendMessage(player);
            return;
        }
        if (!kp.isAdmin()) {
            // Non-admins are blocked while the nexus chunk is being invaded, but only when this
            // setting is false.
            boolean allowMoving = KingdomsConfig.Invasions.ALLOW_MOVING_NEXUS.getManager().getBoolean();
            if (!allowMoving) {
                Land land = nexus.toSimpleChunkLocation().getLand();
                if (land.isBeingInvaded()) {
                    COMMAND_NEXUS_REMOVE_INVASION.sendMessage(player);
                    return;
                }
            }
        }
        // The nexus location is the key into the land's structure map, so get returns the nexus
        // structure itself.
        Land land = kingdom.getNexus().toSimpleChunkLocation().getLand();
        KingdomItemRemoveContext removeContext = new KingdomItemRemoveContext();
        // Sets the kingdom player as the remover in the context passed to the structure's remove
        // call.
        removeContext.setPlayer(kp);
        land.getStructures().get(kingdom.getNexus()).remove(removeContext);

        COMMAND_NEXUS_REMOVE_REMOVED.sendMessage(player);
    }
}
