/*
 * Holds no state; its only member is a public no-argument constructor.
 */
package org.renvaro.utils.commands;

public class ConfigThreadCommand {
    public ConfigThreadCommand() {
    }
}
