/*
 * Admin subcommand "unclaim all" that passes a named kingdom to the shared
 * CommandUnclaimAll.unclaimAll routine with the ADMIN reason and reports the result.
 */
package org.renvaro.commands.admin.claim;

import java.util.List;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.claims.CommandUnclaimAll;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;

public class CommandAdminUnclaimAll extends KingdomsCommand {
    public CommandAdminUnclaimAll(KingdomsParentCommand parent) {
        super("all", parent);
    }

    @Override
    public void execute(CommandContext context) {
        // There is no player check, so a non-player sender can run this; the kingdom comes from
        // the first argument, not from the sender's own kingdom.
        if (context.requireArgs(1)) return;

        Kingdom kingdom = context.getKingdom(0);
        if (kingdom == null) return;

        // The value unclaimAll returns is stored as the "lands" variable, which the success
        // message can use as a placeholder.
        context.var("lands", CommandUnclaimAll.unclaimAll(context.getKingdomPlayer(), UnclaimLandEvent.Reason.ADMIN, kingdom));
        context.sendMessage(KingdomsLang.COMMAND_UNCLAIM_ALL_SUCCESS);
    }

    @NonNull
    @Override
    public List<String> tabComplete(CommandTabContext context) {
        if (context.isAtArg(0)) {
            return context.getKingdoms(0);
        }

        return emptyTab();
    }
}
