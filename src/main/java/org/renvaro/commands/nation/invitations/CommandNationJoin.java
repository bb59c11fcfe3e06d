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
import org.renvaro.locale.KingdomsLang;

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
        if (context.assertHasKingdom()) return;
        if (context.requireArgs(1)) return;
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();

        if (!kp.hasPermission(StandardKingdomPermission.NATION)) {
            StandardKingdomPermission.NATION.sendDeniedMessage(player);
            return;
        }
        if (kingdom.hasNation()) {
            context.sendError(KingdomsLang.COMMAND_NATION_CREATE_ALREADY_IN_NATION);
            return;
        }
        Nation nation = context.getNation(0);
        if (nation == null) return;
        context.var("nation", nation.getName()).var("kingdom", kingdom.getName());
        if (nation.requiresInvite() && !kingdom.getNationInvites().containsKey(nation.getId()) && !kp.isAdmin()) {
            context.sendError(lang("invite-only", "&e%nation% &conly accepts invited kingdoms."));
            return;
        }
        if (nation.getKingdoms().size() >= nation.getMaxMembers()) {
            context.sendError(lang("full", "&e%nation% &chas no room for more kingdoms."));
            return;
        }

        if (kingdom.joinNation(nation, kp).isCancelled()) return;
        kingdom.getNationInvites().clear();
        for (Player member : nation.getOnlineMembers()) {
            context.sendMessage(member, lang("joined", "&6%kingdom% &2has joined the nation &6%nation%&8."));
        }
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        return context.getNations(0, null);
    }
}
