package org.renvaro.commands.general.nexus;

import java.util.function.Function;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.gui.GUIConfig;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;

/**
 * /k nexus open: opens the kingdom's nexus menu from anywhere, with the same checks as clicking
 * the nexus.
 */
public class CommandNexusOpen extends KingdomsCommand {
    public CommandNexusOpen(KingdomsParentCommand parent) {
        super("open", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertHasKingdom()) return;
        Function<CommandContext, InteractiveGUI> nexus = GUIConfig.getIndependentGuis().get(KingdomsGUI.STRUCTURES_NEXUS_NEXUS.getGUIPath());
        if (nexus != null) nexus.apply(context);
    }
}
