// Stands in for the chat relay plug-in DiscordSRV (github.scarsz.discordsrv.DiscordSRV): the members the plug-in calls, relaying into in-memory channels.
package github.scarsz.discordsrv;

import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;
import github.scarsz.discordsrv.util.DiscordUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Game channel names map to text channels of the same name; the console channel is "console".
 */
public final class DiscordSRV {
    private static final DiscordSRV PLUGIN = new DiscordSRV();
    private final Map<String, TextChannel> channels = new ConcurrentHashMap<>();

    private DiscordSRV() {
    }

    public static DiscordSRV getPlugin() {
        return PLUGIN;
    }

    /** Relays a chat message to the text channel of the game channel; a cancelled message is not relayed. */
    public void processChatMessage(Player player, String message, String channel, boolean cancelled) {
        if (cancelled) return;
        DiscordUtil.sendMessage(getDestinationTextChannelForGameChannelName(channel), player.getName() + " » " + message);
    }

    public TextChannel getDestinationTextChannelForGameChannelName(String gameChannelName) {
        return channels.computeIfAbsent(gameChannelName == null ? "global" : gameChannelName, TextChannel::new);
    }

    public TextChannel getConsoleChannel() {
        return channels.computeIfAbsent("console", TextChannel::new);
    }
}
