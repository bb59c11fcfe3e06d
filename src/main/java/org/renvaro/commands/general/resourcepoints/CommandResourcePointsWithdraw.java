/*
 * Moves money from a kingdom's bank to a player's economy balance. The command checks that a bank
 * service is available, that the player has a kingdom and that one positive whole amount was
 * given, then calls handleWithdraw. handleWithdraw checks, in order, the WITHDRAW permission,
 * whether withdrawing is enabled, the configured minimum and the bank's funds. It then debits the
 * bank, pays the player and reports the new bank and balance.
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
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;

/**
 * /k resourcepoints withdraw &lt;amount&gt;: money from the kingdom's bank to the player (also the
 * nexus resource-points menu). Needs the WITHDRAW kingdom permission.
 */
public class CommandResourcePointsWithdraw extends KingdomsCommand {
    public CommandResourcePointsWithdraw(KingdomsParentCommand parent) {
        super("withdraw", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        if (ServiceHandler.bankServiceNotAvailable(context.getSender())) return;
        if (context.assertHasKingdom()) return;
        if (context.requireArgs(1)) return;
        // No source is passed, so "all" is not accepted and the bank's funds are checked inside
        // handleWithdraw.
        Long amount = CommandResourcePoints.validateAmount(false, context, null, 0);
        if (amount == null) return;
        handleWithdraw(context.getKingdomPlayer(), context.senderAsPlayer(), context.getKingdom(), amount);
    }

    /**
     * Moves the amount from the kingdom's bank to the player's money, within the bank rules.
     *
     * @return true if it was moved; otherwise the player was told why not.
     */
    public static boolean handleWithdraw(KingdomPlayer kp, Player player, Kingdom kingdom, long amount) {
        // The permission is checked first, so a player without WITHDRAW sees that before any
        // config or balance message.
        if (!kp.hasPermission(StandardKingdomPermission.WITHDRAW)) {
            StandardKingdomPermission.WITHDRAW.sendDeniedMessage(player);
            return false;
        }
        if (!KingdomsConfig.ECONOMY_BANK_WITHDRAW_ENABLED.getBoolean()) {
            KingdomsLang.COMMAND_NATION_BANK_WITHDRAW_DISABLED.sendError(player);
            return false;
        }
        double min = KingdomsConfig.ECONOMY_BANK_WITHDRAW_MIN.getDouble();
        // The long amount is compared with a double minimum; with a minimum of 50.0, 49 is
        // rejected and 50 is accepted.
        if (amount < min) {
            KingdomsLang.COMMAND_BANK_WITHDRAW_MIN.sendError(player, "min", min);
            return false;
        }
        // The failure message shows the kingdom's current bank next to the requested amount.
        if (!kingdom.hasMoney(amount)) {
            KingdomsCommand.entry("&cYour kingdom's bank does not have &e%amount%&8. &cKingdom bank&8: &e%bank%",
                    "commands", "resourcepoints", "withdraw", "not-enough")
                    .sendError(player, new MessageBuilder().raws("amount", amount, "bank", kingdom.getBank()));
            return false;
        }

        // A negative addBank does the subtraction, so a bank of 500 and an amount of 200 leaves
        // 300, and only then is the player paid.
        kingdom.addBank(-amount);
        ServiceVault.deposit(player, amount);
        KingdomsCommand.entry("&2Withdrew &6%amount% &2from your kingdom's bank&8. &2Kingdom bank&8: &6%bank%",
                        "commands", "resourcepoints", "withdraw", "success")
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
