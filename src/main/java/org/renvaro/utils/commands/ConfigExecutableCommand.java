/*
 * Pairs a ConfigCommand executor type with a compiled MessageObject. Both fields are final and are
 * set only by the constructor.
 */
package org.renvaro.utils.commands;

import org.renvaro.locale.compiler.MessageObject;

public final class ConfigExecutableCommand {
    private final ConfigCommand.ExecutorType executorType;
    private final MessageObject message;

    public ConfigExecutableCommand(ConfigCommand.ExecutorType executorType, MessageObject message) {
        this.executorType = executorType;
        this.message = message;
    }
}
