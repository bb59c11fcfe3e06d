/*
 * Lets a kingdom take up a pending nation invitation and provides shared steps that the join
 * command reuses. nationToJoin runs the eligibility checks and resolves the nation argument.
 * execute then requires a live invite, and join does the room check, the membership change and the
 * announcement. Invites sit in the kingdom's map keyed by nation id, which tab completion also
 * reads to suggest nation names.
 */
package org.renvaro.commands.nation.invitations;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomInvite;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.Messenger;

/**
 * /k nation accept &lt;nation&gt;: the kingdom accepts a nation's invitation and joins it. Needs the
 * kingdom's NATION permission.
 */
public class CommandNationAccept extends KingdomsCommand {
    public CommandNationAccept(KingdomsParentCommand parent) {
        super("accept", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        Nation nation = nationToJoin(context);
        if (nation == null) return;
        KingdomPlayer kp = context.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();
        KingdomInvite invite = kingdom.getNationInvites().get(nation.getId());
        // An expired invite is removed from the map when it is found here, while a missing one
        // leaves the map unchanged. Both cases get the same not-invited error.
        if (invite == null || invite.hasExpired()) {
            if (invite != null) kingdom.getNationInvites().remove(nation.getId());
            context.sendError(lang("not-invited", "&cYour kingdom has no invitation from &e%nation%&8."));
            return;
        }
        join(context, nation, lang("full", "&e%nation% &chas no room for more kingdoms."),
                lang("joined", "&6%kingdom% &2has joined the nation &6%nation%&8."));
    }

    /**
     * The nation named by the first argument, when the sender's kingdom may join a nation (NATION permission, no
     * nation yet); else null, the sender told why.
     */
    static Nation nationToJoin(CommandContext context) {
        // A true result from these asserts stops the command, signalled to callers by returning
        // null.
        if (context.assertHasKingdom()) return null;
        if (context.requireArgs(1)) return null;
        KingdomPlayer kp = context.getKingdomPlayer();
        if (!kp.hasPermission(StandardKingdomPermission.NATION)) {
            StandardKingdomPermission.NATION.sendDeniedMessage(context.senderAsPlayer());
            return null;
        }
        // A kingdom already in a nation is refused before the nation argument is even looked up.
        if (kp.getKingdom().hasNation()) {
            context.sendError(KingdomsLang.COMMAND_NATION_CREATE_ALREADY_IN_NATION);
            return null;
        }
        Nation nation = context.getNation(0);
        // The nation placeholder is set for later messages. A null from getNation(0) is passed
        // back so the caller stops.
        if (nation != null) context.var("nation", nation.getName());
        return nation;
    }

    /**
     * The sender's kingdom joins the nation unless it is full; its other invitations go and the nation is told.
     */
    static void join(CommandContext context, Nation nation, Messenger full, Messenger joined) {
        // Example: a nation with a maximum of 5 that already has 5 kingdoms counts as full, so
        // nothing changes.
        if (nation.getKingdoms().size() >= nation.getMaxMembers()) {
            context.sendError(full);
            return;
        }
        KingdomPlayer kp = context.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();
        // A cancelled join returns before the invites are cleared. Only a completed join wipes
        // every invitation the kingdom held, not just this nation's.
        if (kingdom.joinNation(nation, kp).isCancelled()) return;
        kingdom.getNationInvites().clear();

        // The kingdom placeholder must be set before the loop, because the joined message sent to
        // each online member uses it.
        context.var("kingdom", kingdom.getName());
        for (Player member : nation.getOnlineMembers()) context.sendMessage(member, joined);
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        Kingdom kingdom = context.isPlayer() ? context.getKingdom() : null;
        if (kingdom == null) return emptyTab();
        return context.suggest(0, invitingNations(kingdom));
    }

    /**
     * Maps invite keys to nation names and drops ids for which getNation returns null. Expiry is
     * not checked, so expired invites still appear.
     */
    static List<String> invitingNations(Kingdom kingdom) {
        return kingdom.getNationInvites().keySet().stream()
                .map((UUID id) -> Nation.getNation(id))
                .filter(nation -> nation != null)
                .map(Nation::getName)
                .collect(Collectors.toList());
    }
}
