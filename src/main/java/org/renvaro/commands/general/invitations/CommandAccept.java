package org.renvaro.commands.general.invitations;

import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.Messenger;

/**
 * The rules a player must meet to join a kingdom (through a join request).
 */
public final class CommandAccept {
    private CommandAccept() {
    }

    /**
     * @param player the joining player, or null when offline (only the kingdom's rules apply).
     * @return why the player may not join, or null if they may.
     */
    public static @Nullable Messenger checkRequirementsToJoin(@Nullable Player player, Kingdom kingdom) {
        if (player != null && KingdomPlayer.getKingdomPlayer(player).hasKingdom()) {
            return KingdomsLang.COMMAND_JOIN_ALREADY_IN_KINGDOM;
        }
        if (kingdom.getMembers().size() >= kingdom.getMaxMembers()) {
            return KingdomsCommand.entry("&cThis kingdom is full&8. &7It cannot take more members.", "commands", "accept", "max-members");
        }
        return null;
    }
}
