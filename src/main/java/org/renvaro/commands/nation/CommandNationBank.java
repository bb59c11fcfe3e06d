/*
 * Moves money between a player's economy balance and their nation's bank in either direction. The
 * shared checks cover the bank service, a player sender, two arguments, a kingdom, a nation and a
 * positive amount; after them the first argument picks withdraw or deposit. Each branch has its
 * own config switch and minimum. A withdrawal also needs the nation WITHDRAW permission and enough
 * nation funds, while a deposit needs enough player money and must stay within the nation bank
 * limit. Both branches change the nation bank before the player's balance.
 */
package org.renvaro.commands.nation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;

public class CommandNationBank extends KingdomsCommand {

    public CommandNationBank(KingdomsParentCommand parent) {
        super("bank", parent);
    }

    @Override
    public void execute(CommandContext context) {
        // Runs before the player check, so it applies to any sender, console included.
        if (ServiceHandler.bankServiceNotAvailable(context.getSender())) return;
        if (context.assertPlayer()) return;
        // Argument 0 is the transaction word and argument 1 is the amount.
        if (context.requireArgs(2)) return;

        Player player;
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player = context.senderAsPlayer());
        if (!kingdomPlayer.hasKingdom()) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendMessage(player);
            return;
        }

        Kingdom kingdom = kingdomPlayer.getKingdom();
        Group nation = kingdom.getNation();

        if (nation == null) {
            KingdomsLang.NO_NATION.sendMessage(player);
            return;
        }

        // A null result ends the command without any further message from this method.
        Double payment = context.getDouble(1);
        if (payment == null) return;
        // Zero and negative amounts get separate errors: "-5" reaches the negative branch and
        // never reaches the minimum checks below.
        if (payment == 0) {
            KingdomsLang.COMMAND_NATION_BANK_ZERO.sendError(player);
            return;
        }
        if (payment < 0) {
            KingdomsLang.COMMAND_NATION_BANK_NEGATIVE.sendError(player);
            return;
        }

        // Lowercasing with the English locale keeps the result independent of the server locale;
        // this lowercased value is also what the unknown-transaction message shows.
        String transaction = context.arg(0).toLowerCase(Locale.ENGLISH);
        if (transaction.equalsIgnoreCase("withdraw")) {
            // Only withdrawals check a nation permission; a deposit needs none.
            if (!kingdomPlayer.hasNationPermission(StandardKingdomPermission.WITHDRAW)) {
                StandardKingdomPermission.WITHDRAW.sendDeniedMessage(player);
                return;
            }

            if (!KingdomsConfig.ECONOMY_BANK_WITHDRAW_ENABLED.getBoolean()) {
                KingdomsLang.COMMAND_NATION_BANK_WITHDRAW_DISABLED.sendError(player);
                return;
            }
            double min = KingdomsConfig.ECONOMY_BANK_WITHDRAW_MIN.getDouble();
            if (payment < min) {
                KingdomsLang.COMMAND_BANK_WITHDRAW_MIN.sendError(player,
                        "min", min);
                return;
            }
            // With a bank of 100, a payment of 100 passes and leaves 0, while 100.01 is refused.
            if (nation.getBank() < payment) {
                KingdomsLang.COMMAND_NATION_BANK_NOT_ENOUGH_NATION_MONEY.sendMessage(player,
                        "amount", payment);
                return;
            }

            // The nation is debited first and then the player is credited through Vault.
            nation.addBank(-payment);
            ServiceVault.deposit(player, payment);

            KingdomsLang.COMMAND_NATION_BANK_WITHDRAW_SUCCESS.sendMessage(player,
                    "amount", payment,
                    "translated", payment,
                    "balance", ServiceVault.getMoney(player));
        } else if (transaction.equalsIgnoreCase("deposit")) {
            if (!KingdomsConfig.ECONOMY_BANK_DEPOSIT_ENABLED.getBoolean()) {
                KingdomsLang.COMMAND_NATION_BANK_DEPOSIT_DISABLED.sendMessage(player);
                return;
            }
            double min = KingdomsConfig.ECONOMY_BANK_DEPOSIT_MIN.getDouble();
            if (payment < min) {
                KingdomsLang.COMMAND_BANK_DEPOSIT_MIN.sendError(player,
                        "min", min);
                return;
            }

            // This check comes before the limit check, so a player who cannot pay is told that
            // rather than being told about the limit.
            if (!ServiceVault.hasMoney(player, payment)) {
                KingdomsLang.COMMAND_NATION_BANK_NOT_ENOUGH_MONEY.sendMessage(player,
                        "amount", payment);
                return;
            }

            final double limit = KingdomsConfig.ECONOMY_BANK_LIMIT_NATIONS.getDouble();
            // The new total must not exceed the limit: with a limit of 1000 and a bank of 900, 100
            // is accepted and 100.01 is refused.
            if (nation.getBank() + payment > limit) {
                KingdomsLang.COMMAND_BANK_DEPOSIT_LIMIT.sendMessage(player,
                        "amount", payment,
                        "limit", limit);
                return;
            }

            nation.addBank(payment);
            ServiceVault.withdraw(player, payment);

            KingdomsLang.COMMAND_NATION_BANK_DEPOSIT_SUCCESS.sendMessage(player,
                    "amount", payment,
                    "translated", payment,
                    "balance", ServiceVault.getMoney(player));
        } else {
            // Any word other than withdraw or deposit ends here.
            KingdomsLang.COMMAND_NATION_BANK_UNKNOWN_TRANSACTION.sendMessage(player,
                    "transaction", transaction);
        }
    }

    @Override
    public @NonNull
    List<String> tabComplete(@NonNull CommandSender sender, @NonNull String[] args) {
        // The first argument gets the two transaction words, the second an amount placeholder, and
        // any later position an empty list.
        if (args.length == 1) return Arrays.asList("deposit", "withdraw");
        if (args.length == 2) return Collections.singletonList("<amount>");
        return new ArrayList<>();
    }
}
