/*
 * Moves money from a player's economy balance into their kingdom's bank. The command checks that a
 * bank service is available, that the player has a kingdom and that one positive whole amount was
 * given, then calls handleDeposit. handleDeposit takes its inputs directly rather than a
 * CommandContext. It applies the config rules in order, takes the money from the player, credits
 * the kingdom and reports the new bank and balance.
 */
package org.renvaro.commands.general.resourcepoints;

import java.util.List;

import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;

/**
 * /k resourcepoints deposit &lt;amount&gt;: money from the player into the kingdom's bank (also the
 * nexus resource-points menu).
 */
public class CommandResourcePointsDeposit extends KingdomsCommand {
    public CommandResourcePointsDeposit(KingdomsParentCommand parent) {
        super("deposit", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        // The service check comes first, so without a bank service no other argument or kingdom
        // messages are sent.
        if (ServiceHandler.bankServiceNotAvailable(context.getSender())) return;
        if (context.assertHasKingdom()) return;
        if (context.requireArgs(1)) return;
        // Passing no source skips the "all" keyword and the balance check, and the player's money
        // is checked later in handleDeposit.
        Long amount = CommandResourcePoints.validateAmount(false, context, null, 0);
        if (amount == null) return;
        handleDeposit(context.getKingdomPlayer(), context.senderAsPlayer(), context.getKingdom(), amount);
    }

    /**
     * Moves the amount from the player's money into the kingdom's bank, within the bank rules.
     *
     * @return true if it was moved; otherwise the player was told why not.
     */
    public static boolean handleDeposit(KingdomPlayer kp, Player player, Kingdom kingdom, long amount) {
        if (!KingdomsConfig.ECONOMY_BANK_DEPOSIT_ENABLED.getBoolean()) {
            KingdomsLang.COMMAND_NATION_BANK_DEPOSIT_DISABLED.sendError(player);
            return false;
        }
        double min = KingdomsConfig.ECONOMY_BANK_DEPOSIT_MIN.getDouble();
        // The long amount is compared with a double minimum; with a minimum of 100.0, 99 is
        // rejected and 100 is accepted.
        if (amount < min) {
            KingdomsLang.COMMAND_BANK_DEPOSIT_MIN.sendError(player, "min", min);
            return false;
        }
        // The player must hold the full amount before any money moves.
        if (!ServiceVault.hasMoney(player, amount)) {
            KingdomsLang.COMMAND_NATION_BANK_NOT_ENOUGH_MONEY.sendError(player, "amount", amount);
            return false;
        }
        double limit = KingdomsConfig.ECONOMY_BANK_LIMIT_KINGDOMS.getDouble();
        // A limit of 0 or less means no cap. Otherwise the bank after the deposit may not exceed
        // the limit: with a bank of 900 and a limit of 1000, 100 is accepted but 101 is rejected.
        if (limit > 0 && kingdom.getBank() + amount > limit) {
            KingdomsLang.COMMAND_BANK_DEPOSIT_LIMIT.sendError(player, "amount", amount, "limit", limit);
            return false;
        }

        // All checks passed, so the player's money is taken and the same amount is added to the
        // kingdom's bank.
        ServiceVault.withdraw(player, amount);
        kingdom.addBank(amount);
        KingdomsCommand.entry("&2Deposited &6%amount% &2into your kingdom's bank&8. &2Kingdom bank&8: &6%bank%",
                        "commands", "resourcepoints", "deposit", "success")
                .sendMessage(player, new MessageBuilder().withContext(player)
                        .raws("amount", amount, "bank", kingdom.getBank(), "balance", ServiceVault.getMoney(player)));
        return true;
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        // Only the first argument has a hint, and later positions suggest nothing.
        return context.isAtArg(0) ? tabComplete("&9[amount]") : emptyTab();
    }
}
