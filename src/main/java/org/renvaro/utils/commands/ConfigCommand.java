package org.renvaro.utils.commands;

/**
 * A command taken from a configuration entry.
 */
public class ConfigCommand {
    /**
     * Who runs the command: the player it concerns, the console, or the player with operator
     * rights for that one command.
     */
    public enum ExecutorType {
        PLAYER, CONSOLE, OP
    }
}
