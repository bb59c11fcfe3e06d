// Stands in for DiscordSRV's github.scarsz.discordsrv.util.DiscordUtil: the members the plug-in calls.
package github.scarsz.discordsrv.util;

import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

public final class DiscordUtil {
    private DiscordUtil() {
    }

    public static void sendMessage(TextChannel channel, String message) {
        if (channel != null && message != null && !message.isEmpty()) channel.send(message);
    }
}
