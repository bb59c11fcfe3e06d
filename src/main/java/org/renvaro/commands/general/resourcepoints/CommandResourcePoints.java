package org.renvaro.commands.general.resourcepoints;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.resourcepoints.transfer.CommandResourcePointsTransfer;
import org.renvaro.constants.group.Group;
import org.renvaro.locale.KingdomsLang;

/**
 * /k resourcepoints: moving resource points and money between players, kingdoms and nations.
 */
public class CommandResourcePoints extends KingdomsParentCommand {
    public CommandResourcePoints() {
        super("resourcepoints", true);
        if (isDisabled()) return;

        new CommandResourcePointsDeposit(this);
        new CommandResourcePointsWithdraw(this);
        new CommandResourcePointsTransfer(this);
    }

    /**
     * Reads a positive whole amount from the argument at index. With allowAll, "all" stands for
     * every resource point of the source; a given source must hold the amount. Null after the
     * error was sent.
     */
    public static @Nullable Long validateAmount(boolean allowAll, CommandContext context, @Nullable Group source, int index) {
        String arg = context.arg(index);
        long amount;
        if (allowAll && source != null && arg.equalsIgnoreCase("all")) {
            amount = source.getResourcePoints();
        } else {
            try {
                amount = Long.parseLong(arg);
            } catch (NumberFormatException ex) {
                context.sendError(KingdomsLang.INVALID_NUMBER, "arg", arg, "needed", "rp");
                return null;
            }
        }

        if (amount == 0) {
            context.sendError(KingdomsLang.COMMAND_RESOURCEPOINTS_ZERO);
            return null;
        }
        if (amount < 0) {
            context.sendError(KingdomsLang.COMMAND_RESOURCEPOINTS_NEGATIVE);
            return null;
        }
        if (source != null && !source.hasResourcePoints(amount)) {
            context.sendError(KingdomsCommand.entry("&cThere are not enough resource points&8: &e%rp%&8/&e%amount%",
                    "commands", "resourcepoints", "not-enough"), "rp", source.getResourcePoints(), "amount", amount);
            return null;
        }
        return amount;
    }
}
