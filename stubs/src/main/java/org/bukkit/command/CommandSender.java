// Stands in for org.bukkit.command.CommandSender: the console or an entity that receives messages and holds permissions.
package org.bukkit.command;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);

    void sendMessage(String... messages);

    String getName();

    Server getServer();
}
