/*
 * Removes a member from a kingdom on behalf of a kicker. The target must be a member, must not be
 * the kicker and must not be the king. Unless admin is set, the kicker also needs the KICK
 * permission, membership in this kingdom and a higher rank than the target. A cancellable
 * KingdomLeaveEvent is fired, and only if it is not cancelled is the kick logged, the player
 * detached and both the kicked player and the online members told.
 */
package org.renvaro.commands.general.misc;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.logs.misc.LogKingdomKick;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.members.KingdomLeaveEvent;
import org.renvaro.events.members.LeaveReason;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * Kicking a member out of a kingdom (the member menu of the nexus).
 */
public final class CommandKick {
    private CommandKick() {
    }

    /**
     * Kicks the target out of the kingdom. Without admin, the kicker needs the KICK permission and
     * a higher rank than the target; the king can never be kicked, nor the kicker himself.
     */
    public static void kick(Kingdom kingdom, Player kicker, OfflinePlayer target, boolean admin) {
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(kicker);
        KingdomPlayer targetKp = KingdomPlayer.getKingdomPlayer(target);
        MessageBuilder edits = new MessageBuilder().withContext(kicker)
                .raws("kicker", kicker.getName(), "kicked", target.getName(), "kingdom", kingdom.getName());

        // Membership is checked before anything else, so messages about the king or rank only
        // apply to actual members.
        if (!kingdom.isMember(target)) {
            KingdomsCommand.entry("&e%kicked% &cis not in your kingdom.", "commands", "kick", "not-in-kingdom").sendError(kicker, edits);
            return;
        }
        // Players are compared by UUID, so the kicker and target count as the same person whether
        // online or offline.
        if (kicker.getUniqueId().equals(target.getUniqueId())) {
            KingdomsCommand.entry("&cYou cannot kick yourself.", "commands", "kick", "self").sendError(kicker, edits);
            return;
        }
        if (targetKp.getId().equals(kingdom.getKingId())) {
            KingdomsCommand.entry("&cThe king cannot be kicked.", "commands", "kick", "king").sendError(kicker, edits);
            return;
        }
        // Admins skip both the permission check and the rank check, but not the self and king
        // checks above.
        if (!admin) {
            if (!kp.hasPermission(StandardKingdomPermission.KICK)) {
                StandardKingdomPermission.KICK.sendDeniedMessage(kicker);
                return;
            }
            // The membership test keeps a kicker from another kingdom acting here, even if their
            // rank would compare as higher.
            if (!kingdom.isMember(kp) || !kp.getRank().isHigherThan(targetKp.getRank())) {
                KingdomsCommand.entry("&cYou can only kick members with a lower rank than yours&8: &e%kicked%",
                        "commands", "kick", "cant-kick").sendError(kicker, edits);
                return;
            }
        }

        // The event is fired before anything changes, so a cancelling listener leaves the log, the
        // player and the member list as they were.
        KingdomLeaveEvent event = new KingdomLeaveEvent(targetKp, kingdom, LeaveReason.KICKED);
        org.bukkit.Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        kingdom.log(new LogKingdomKick(targetKp.getId(), LeaveReason.KICKED, kicker.getUniqueId()));
        // The player's own record is cleared first, then the id is removed directly from the
        // kingdom's member collection, so both sides drop the link.
        targetKp.silentlyLeaveKingdom();
        kingdom.unsafeGetMembers().remove(targetKp.getId());

        // getPlayer gives null for an offline target, so only an online target gets the personal
        // message.
        Player online = target.getPlayer();
        if (online != null) {
            KingdomsCommand.entry("&cYou were kicked out of &e%kingdom% &cby &e%kicker%&8.", "commands", "kick", "kicked").sendMessage(online, edits);
        }
        // This runs after the removal above, and the kicked player has already had a separate
        // message.
        for (Player member : kingdom.getOnlineMembers()) {
            KingdomsCommand.entry("&e%kicker% &ckicked &e%kicked% &cout of the kingdom.", "commands", "kick", "announce").sendMessage(member, edits);
        }
    }
}
