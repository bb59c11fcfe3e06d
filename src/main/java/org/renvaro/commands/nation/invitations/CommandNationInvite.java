/*
 * Records a nation's invitation in the target kingdom's invite map, keyed by the nation's id and
 * holding the inviter and times. Checks run from the sender's nation and permission to the
 * target's state and the nation's room, and nothing is stored unless all of them pass. Online
 * members of the target kingdom are then told how to accept or decline.
 */
package org.renvaro.commands.nation.invitations;

import java.util.List;

import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomInvite;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;

/**
 * /k nation invite &lt;kingdom&gt;: invites a kingdom without a nation into the sender's nation; the
 * invite lasts as long as relationship requests do. Needs the nation's INVITE permission.
 */
public class CommandNationInvite extends KingdomsCommand {
    public CommandNationInvite(KingdomsParentCommand parent) {
        super("invite", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertHasNation()) return;
        if (context.requireArgs(1)) return;
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();
        Nation nation = kp.getKingdom().getNation();

        // The INVITE permission is checked through the sender's nation permissions, before the
        // target argument is resolved.
        if (!kp.hasNationPermission(StandardKingdomPermission.INVITE)) {
            StandardKingdomPermission.INVITE.sendDeniedMessage(player);
            return;
        }
        Kingdom target = context.getKingdom(0);
        if (target == null) return;
        context.var("kingdom", target.getName()).var("nation", nation.getName());
        // A target already in a nation is refused, since the accept and join paths also refuse
        // kingdoms that have one.
        if (target.hasNation()) {
            context.sendError(lang("in-nation", "&e%kingdom% &cis already in a nation."));
            return;
        }
        KingdomInvite previous = target.getNationInvites().get(nation.getId());
        // An expired earlier invite does not block a new one. The put below overwrites it under
        // the same nation id key.
        if (previous != null && !previous.hasExpired()) {
            context.sendError(lang("already-invited", "&e%kingdom% &cwas already invited."));
            return;
        }
        // Room is counted from current kingdoms only, so several invites can be outstanding at
        // once. The join step checks room again when one is accepted.
        if (nation.getKingdoms().size() >= nation.getMaxMembers()) {
            context.sendError(lang("full", "&cYour nation has no room for more kingdoms."));
            return;
        }

        long now = System.currentTimeMillis();
        // Example: with a configured duration of 60000 ms and now at 1000, the invite's expiry is
        // stored as 61000. A null or non-positive duration stores 0 instead.
        Long duration = KingdomsConfig.Relations.REQUEST_EXPIRATION.getManager().getTimeMillis();
        target.getNationInvites().put(nation.getId(), new KingdomInvite(player.getUniqueId(), now,
                duration == null || duration <= 0 ? 0 : now + duration));

        context.sendMessage(lang("sent", "&2Invited &6%kingdom% &2to your nation&8."));
        // Each online member of the target kingdom gets a message that names the nation in both
        // suggested commands.
        for (Player member : target.getOnlineMembers()) {
            context.sendMessage(member, lang("received", "&6%nation% &2invited your kingdom&8. &7Use &e/k nation accept %nation% &7or &e/k nation decline %nation%"));
        }
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        return context.getKingdoms(0);
    }
}
