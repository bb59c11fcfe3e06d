/*
 * Moves resource points from the sender's kingdom up to its nation. The shared transfer helper
 * validates the command. The kingdom's balance is checked, and then the kingdom is debited and the
 * nation credited by the same amount.
 */
package org.renvaro.commands.general.resourcepoints.transfer;

import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;

/**
 * /k resourcepoints transfer nation &lt;amount&gt;: resource points from the sender's kingdom to
 * its nation.
 */
public class CommandResourcePointsTransferNation extends KingdomsCommand {
    public CommandResourcePointsTransferNation(KingdomsParentCommand parent) {
        super("nation", parent);
        playersOnly = true;
    }

    @Override
    public CommandResult executeX(CommandContext context) {
        CommandResourcePointsTransfer.ResourcePointsTransfer transfer = new CommandResourcePointsTransfer.ResourcePointsTransfer();
        // Any result other than SUCCESS from the shared checks ends the command as FAILED before
        // transfer.amount is used.
        if (transfer.handleBasics(context) != CommandResult.SUCCESS) return CommandResult.FAILED;

        Kingdom kingdom = context.getKingdom();
        Nation nation = kingdom.getNation();
        // Example: a kingdom holding 20 points with an amount of 30 fails here, and the message
        // shows kingdom_rp as 20. Neither balance has been touched yet.
        if (!kingdom.hasResourcePoints(transfer.amount)) {
            return context.fail(lang("not-enough", "&cYour kingdom only has &e%kingdom_rp% &cresource points."),
                    "kingdom_rp", kingdom.getResourcePoints());
        }

        // The debit comes from adding the negated amount and runs only after the balance check
        // above has passed.
        kingdom.addResourcePoints(-transfer.amount);
        nation.addResourcePoints(transfer.amount);
        context.var("nation", nation.getName());
        context.sendMessage(lang("success", "&2Transferred &6%rp% &2resource points to your nation &6%nation%&8."));
        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        // Only the first argument shows the amount hint.
        return context.isAtArg(0) ? tabComplete("&9[amount]") : emptyTab();
    }
}
