/*
 * Moves the nation's capital to another member kingdom, after checking that the sender is the king
 * of the current capital. The target comes from the first argument, and it must differ from the
 * capital and belong to the nation. setCapital then makes the change and all online nation members
 * are told.
 */
package org.renvaro.commands.nation.ranking;

import java.util.List;

import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.TabCompleteManager;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * /k nation capital &lt;kingdom&gt;: the king of the capital hands the capital to another member
 * kingdom, whose king then gets the highest nation rank.
 */
public class CommandNationCapital extends KingdomsCommand {
    public CommandNationCapital(KingdomsParentCommand parent) {
        super("capital", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertHasNation()) return;
        if (context.requireArgs(1)) return;
        KingdomPlayer kp = context.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();
        Nation nation = kingdom.getNation();

        // Both conditions are required. A king of another member kingdom, or a non-king member of
        // the capital, is refused. The ids are compared with equals.
        if (!nation.getCapitalId().equals(kingdom.getId()) || !kp.getId().equals(kingdom.getKingId())) {
            context.sendError(lang("king-only", "&cOnly the king of the capital can move the capital."));
            return;
        }
        Kingdom target = context.getKingdom(0);
        if (target == null) return;
        context.var("kingdom", target.getName()).var("nation", nation.getName());
        // The sender's kingdom is known to be the capital at this point, so matching it catches a
        // target that already is the capital.
        if (target.getId().equals(kingdom.getId())) {
            context.sendError(lang("already", "&e%kingdom% &cis already the capital."));
            return;
        }
        // Membership is checked only after the self-check, so naming the capital itself gets the
        // already-capital message rather than the not-member one.
        if (!nation.isMember(target)) {
            context.sendError(lang("not-member", "&e%kingdom% &cis not in your nation."));
            return;
        }

        // The placeholders were set above, so each member's message names the new capital and the
        // nation.
        nation.setCapital(target);
        for (Player member : nation.getOnlineMembers()) {
            context.sendMessage(member, lang("success", "&6%kingdom% &2is now the capital of &6%nation%&8."));
        }
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        Kingdom kingdom = context.isPlayer() ? context.getKingdom() : null;
        if (!context.isAtArg(0) || kingdom == null || !kingdom.hasNation()) return emptyTab();
        // Suggests member kingdoms of the nation that match the lowercased typed text. The
        // sender's own kingdom is left out because, as capital, it cannot be the target.
        return TabCompleteManager.getKingdomMembers(kingdom.getNation(), context.arg(0).toLowerCase(java.util.Locale.ENGLISH),
                other -> !other.getId().equals(kingdom.getId()));
    }
}
