/*
 * Builds the visualize parent command and attaches its three subcommands to it, skipping them all
 * when the parent reports itself disabled.
 */
package org.renvaro.commands.general.visualizer;

import org.renvaro.commands.KingdomsParentCommand;

/**
 * /k visualize: the land visualizer commands.
 */
public class CommandVisualize extends KingdomsParentCommand {
    public CommandVisualize() {
        super("visualize", true);
        if (isDisabled()) return;

        new CommandVisualizeAll(this);
        new CommandVisualizePermanent(this);
        new CommandVisualizeToggle(this);
    }
}
