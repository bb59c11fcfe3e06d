/*
 * Admin command that adds resource points to a kingdom or takes them away. It parses the amount as
 * a long and takes the target from the second argument, or else from the sender; a non-player
 * sender with no target gets the usage. It then looks up the target's kingdom and applies a change
 * clamped so that taking points stops at zero.
 */
package org.renvaro.commands.admin.item;

import java.util.List;

import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;

/**
 * /k admin item resourcepoints &lt;amount&gt; [player]: gives resource points to the kingdom of the
 * player (the sender by default); a negative amount takes them, down to zero.
 */
public class CommandAdminItemResourcePoints extends KingdomsCommand {
    public CommandAdminItemResourcePoints(KingdomsParentCommand parent) {
        super("resourcepoints", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.requireArgs(1)) return;
        long amount;
        try {
            // Any text that is not a whole number in long range, such as "1.5" or "abc", gets the
            // invalid-number error.
            amount = Long.parseLong(context.arg(0));
        } catch (NumberFormatException ex) {
            context.sendError(KingdomsLang.INVALID_NUMBER, "arg", context.arg(0));
            return;
        }

        Player target;
        // With a second argument the target is that player, and a null lookup ends the command.
        if (context.assertArgs(2)) {
            target = context.getPlayer(1);
            if (target == null) return;
        } else {
            if (!context.isPlayer()) {
                context.wrongUsage();
                return;
            }
            target = context.senderAsPlayer();
        }
        Kingdom kingdom = KingdomPlayer.getKingdomPlayer(target).getKingdom();
        if (kingdom == null) {
            context.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_NEEDS_KINGDOM);
            return;
        }

        // Never below zero: taking more than the kingdom has empties it.
        long change = Math.max(amount, -kingdom.getResourcePoints());
        // With 30 points and an amount of -50, change is max(-50, -30) = -30, which leaves 0, and
        // the message reports this clamped change rather than the typed amount.
        kingdom.addResourcePoints(change);
        context.sendMessage(lang("done", "&2Changed the resource points of &6%kingdom% &2by &6%amount%&8: &6%rp%"),
                "kingdom", kingdom.getName(), "amount", change, "rp", kingdom.getResourcePoints(), "target", target.getName());
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        if (context.isAtArg(0)) return tabComplete("&9[amount]");
        return context.getPlayers(1);
    }
}
