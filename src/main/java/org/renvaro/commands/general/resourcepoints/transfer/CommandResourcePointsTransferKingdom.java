/*
 * Moves resource points from the sender's nation to the sender's kingdom. The shared transfer
 * helper validates the command first. Then the sender's nation permission and the nation's balance
 * are checked, and only after that do the two balances change by the same amount.
 */
package org.renvaro.commands.general.resourcepoints.transfer;

import java.util.List;

import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.StandardKingdomPermission;

/**
 * /k resourcepoints transfer kingdom &lt;amount&gt;: resource points from the sender's nation to
 * the sender's kingdom. Also needs the nation's WITHDRAW permission.
 */
public class CommandResourcePointsTransferKingdom extends KingdomsCommand {
    public CommandResourcePointsTransferKingdom(KingdomsParentCommand parent) {
        super("kingdom", parent);
        playersOnly = true;
    }

    @Override
    public CommandResult executeX(CommandContext context) {
        CommandResourcePointsTransfer.ResourcePointsTransfer transfer = new CommandResourcePointsTransfer.ResourcePointsTransfer();
        // Any result other than SUCCESS from the shared checks ends the command as FAILED, and
        // transfer.amount is read only after this passes.
        if (transfer.handleBasics(context) != CommandResult.SUCCESS) return CommandResult.FAILED;

        Player player = context.senderAsPlayer();
        // The permission is read through hasNationPermission. Without WITHDRAW the sender gets
        // that permission's own denial message and nothing moves.
        if (!context.getKingdomPlayer().hasNationPermission(StandardKingdomPermission.WITHDRAW)) {
            StandardKingdomPermission.WITHDRAW.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }
        Kingdom kingdom = context.getKingdom();
        Nation nation = kingdom.getNation();
        // Example: a nation holding 50 points with an amount of 80 fails here, and the message
        // shows nation_rp as 50. No balance has changed at this point.
        if (!nation.hasResourcePoints(transfer.amount)) {
            return context.fail(lang("not-enough", "&cYour nation only has &e%nation_rp% &cresource points."),
                    "nation_rp", nation.getResourcePoints());
        }

        // The nation is debited by adding the negated amount, then the kingdom is credited with
        // the same value.
        nation.addResourcePoints(-transfer.amount);
        kingdom.addResourcePoints(transfer.amount);
        // The nation placeholder is set just before the success message that uses it.
        context.var("nation", nation.getName());
        context.sendMessage(lang("success", "&2Transferred &6%rp% &2resource points from &6%nation% &2to your kingdom&8."));
        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        // Only the first argument gets a hint; later arguments get nothing.
        return context.isAtArg(0) ? tabComplete("&9[amount]") : emptyTab();
    }
}
