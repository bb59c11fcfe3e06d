package org.renvaro.commands;

/**
 * Outcome of a command run through {@link KingdomsCommand#executeX(CommandContext)}.
 */
public enum CommandResult {
    SUCCESS,
    FAILED,
    /**
     * Only part of the work was done (a first step that needs the command to be run again).
     */
    PARTIAL
}
