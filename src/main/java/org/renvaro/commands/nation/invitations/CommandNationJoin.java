/*
 * Joins a nation directly. It reuses the accept command's eligibility checks and join step, with
 * an invite gate in place of the live-invite check.
 */
package org.renvaro.commands.nation.invitations;

import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * /k nation join &lt;nation&gt;: the kingdom joins a nation that is open to everyone, or one that
 * invited it. Needs the kingdom's NATION permission.
 */
public class CommandNationJoin extends KingdomsCommand {
    public CommandNationJoin(KingdomsParentCommand parent) {
        super("join", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        Nation nation = CommandNationAccept.nationToJoin(context);
        if (nation == null) return;
        KingdomPlayer kp = context.getKingdomPlayer();
        // The gate passes when the nation needs no invite, when the kingdom holds any invite from
        // it, or when the sender is an admin. containsKey ignores expiry, so an expired invite
        // still opens the gate here.
        if (nation.requiresInvite() && !kp.getKingdom().getNationInvites().containsKey(nation.getId()) && !kp.isAdmin()) {
            context.sendError(lang("invite-only", "&e%nation% &conly accepts invited kingdoms."));
            return;
        }
        // Uses the same full and joined messages as accept. A completed join also clears every
        // pending invite of the kingdom.
        CommandNationAccept.join(context, nation, lang("full", "&e%nation% &chas no room for more kingdoms."),
                lang("joined", "&6%kingdom% &2has joined the nation &6%nation%&8."));
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        return context.getNations(0, null);
    }
}
