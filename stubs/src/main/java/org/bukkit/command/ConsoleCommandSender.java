// Stands in for org.bukkit.command.ConsoleCommandSender: the server console (standin.StandInConsole prints what it gets).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
