/*
 * Lets a kingdom refuse a pending nation invitation by removing it from its invite map and telling
 * both sides. The checks run in this order: kingdom, argument count, NATION permission, then the
 * nation lookup. The map is touched only after all of them pass.
 */
package org.renvaro.commands.nation.invitations;

import java.util.List;

import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;

/**
 * /k nation decline &lt;nation&gt;: the kingdom turns down a nation's invitation. Needs the
 * kingdom's NATION permission.
 */
public class CommandNationDecline extends KingdomsCommand {
    public CommandNationDecline(KingdomsParentCommand parent) {
        super("decline", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertHasKingdom()) return;
        if (context.requireArgs(1)) return;
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();

        if (!kp.hasPermission(StandardKingdomPermission.NATION)) {
            StandardKingdomPermission.NATION.sendDeniedMessage(player);
            return;
        }
        Nation nation = context.getNation(0);
        if (nation == null) return;
        // Both placeholders are set before the map is touched, so the error, the reply and the
        // notification can all use them.
        context.var("nation", nation.getName()).var("kingdom", kingdom.getName());
        // remove returns the previous value, so one call both tests for and deletes the invite.
        // Any stored invite, expired or not, is removed and counts as declined.
        if (kingdom.getNationInvites().remove(nation.getId()) == null) {
            context.sendError(lang("not-invited", "&cYour kingdom has no invitation from &e%nation%&8."));
            return;
        }

        context.sendMessage(lang("declined", "&2Declined the invitation of &6%nation%&8."));
        // Online members of the inviting nation are told, using the kingdom placeholder set above.
        for (Player member : nation.getOnlineMembers()) {
            context.sendMessage(member, lang("notify", "&6%kingdom% &cdeclined the invitation to your nation."));
        }
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        Kingdom kingdom = context.isPlayer() ? context.getKingdom() : null;
        if (kingdom == null) return emptyTab();
        // Suggests the same nation names as the accept command, drawn from this kingdom's invites.
        return context.suggest(0, CommandNationAccept.invitingNations(kingdom));
    }
}
