/*
 * Opens a kingdom's nexus chest inventory for the player running the vault command. By default
 * this is the player's own kingdom, or a named kingdom when an argument is given and the sender
 * may view other kingdoms' vaults.
 */
package org.renvaro.commands.general.misc;

import java.util.List;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.KingdomsPluginPermission;

public class CommandVault extends KingdomsCommand {
    public CommandVault() {
        super("vault", true);
    }

    @Override
    public void execute(CommandContext context) {
        // An inventory needs a player to view it, so the command ends here for any other sender.
        if (context.assertPlayer()) return;

        Kingdom kingdom;
        // With an argument, the first one names the target kingdom, and opening another kingdom's
        // vault needs the others permission.
        if (context.assertArgs(1)) {
            if (!context.hasPermission(KingdomsPluginPermission.COMMAND_VAULT_OTHERS)) {
                context.sendError(KingdomsLang.COMMAND_VAULT_OTHERS_PERMISSION);
                return;
            }
            // If the named kingdom does not resolve, the command ends here after a not-found error.
            if ((kingdom = context.getKingdom(0)) == null) return;
        } else {
            if ((kingdom = context.getKingdomPlayer().getKingdom()) == null) {
                context.sendError(KingdomsLang.NO_KINGDOM_DEFAULT);
                return;
            }
        }

        // By this point kingdom is non-null, because each branch above returns when it cannot
        // resolve one.
        context.senderAsPlayer().openInventory(kingdom.getNexusChest());
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext context) {
        // Kingdom names are suggested for the first argument only to senders who may open other
        // kingdoms' vaults.
        return (context.isAtArg(0)) && context.hasPermission(KingdomsPluginPermission.COMMAND_VAULT_OTHERS, true) ? context.getKingdoms(0) : emptyTab();
    }
}
