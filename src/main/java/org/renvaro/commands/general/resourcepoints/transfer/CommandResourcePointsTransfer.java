/*
 * Registers a "transfer" subcommand under the given parent and, unless it is disabled, creates the
 * kingdom and nation transfer subcommands beneath it. The nested class holds the checks both
 * transfers share. handleBasics requires a player sender who has a kingdom and one argument. It
 * also requires that the kingdom has a nation and that the player has withdraw permission. It then
 * parses the amount, keeps it in a field for the caller and exposes it to messages.
 */
package org.renvaro.commands.general.resourcepoints.transfer;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.resourcepoints.CommandResourcePoints;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.string.StringUtils;

public class CommandResourcePointsTransfer extends KingdomsParentCommand {

    public CommandResourcePointsTransfer(KingdomsParentCommand parent) {
        super("transfer", parent);
        // Returning early here means neither child command is ever constructed.
        if (isDisabled()) return;

        new CommandResourcePointsTransferKingdom(this);
        new CommandResourcePointsTransferNation(this);
    }

    public static final class ResourcePointsTransfer {
        protected long amount;

        protected final CommandResult handleBasics(CommandContext context) {
            // Each assert or require call returns true when its check fails, so true becomes
            // FAILED.
            if (context.assertPlayer()) return CommandResult.FAILED;
            if (context.assertHasKingdom()) return CommandResult.FAILED;
            if (context.requireArgs(1)) return CommandResult.FAILED;
            Player p = context.senderAsPlayer();

            KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(p);
            Kingdom kingdom = kp.getKingdom();
            if (!kingdom.hasNation()) {
                context.sendError(KingdomsLang.NO_NATION);
                return CommandResult.FAILED;
            }
            if (!kp.hasPermission(StandardKingdomPermission.WITHDRAW)) {
                StandardKingdomPermission.WITHDRAW.sendDeniedMessage(p);
                return CommandResult.FAILED;
            }


            Long amount;
            // A null result means the amount was rejected.
            if ((amount = CommandResourcePoints.validateAmount(false, context, null, 0)) == null)
                return CommandResult.FAILED;

            // The field is only set after every check has passed.
            this.amount = amount;
            // The same formatted value is published under two placeholder names, "rp" and
            // "amount".
            context.var("rp", StringUtils.toFancyNumber(amount));
            context.var("amount", StringUtils.toFancyNumber(amount));

            return CommandResult.SUCCESS;
        }
    }
}
