// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.messages.ActionBar.
package org.renvaro.libs.xseries.messages;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Sends text to a player's action bar (above the hotbar). */
public final class ActionBar {
    private ActionBar() {
    }

    public static void sendActionBar(Plugin plugin, Player player, String message) {
        player.sendActionBar(message);
    }
}
