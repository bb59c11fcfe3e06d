package org.renvaro.utils.network;

import io.netty.channel.Channel;

import java.lang.invoke.MethodHandle;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Sees the packets of the players' network channels: a handler is put in front of the server's
 * packet handler of each injected channel, and subclasses replace or drop (return null) packets in
 * {@link #onPacketInAsync} and {@link #onPacketOutAsync}, off the main thread. Login start packets
 * bind player names to their channels.
 */
public abstract class TinyProtocol {
    private static final String HANDLER_NAME = "kingdoms_tiny_protocol";
    private static final String SERVER_HANDLER_NAME = "packet_handler";

    /**
     * The server's login start packet class and the getter of its GameProfile; they differ between
     * server versions, so the subclass finds them.
     */
    static Class<?> loginStartPacketClass;
    static MethodHandle getGameProfileHandle;

    final Map<String, Channel> channelLookup = new ConcurrentHashMap<>();
    final Plugin plugin;

    protected TinyProtocol(Plugin plugin, Class<?> loginStartPacket, MethodHandle gameProfileGetter) {
        this.plugin = plugin;
        loginStartPacketClass = loginStartPacket;
        getGameProfileHandle = gameProfileGetter;
    }

    /**
     * Puts the handler into the channel of a connection (once); the player is null until known.
     */
    public void injectChannel(Channel channel, Player player) {
        TinyPacketHandler handler = (TinyPacketHandler) channel.pipeline().get(HANDLER_NAME);
        if (handler == null) {
            handler = new TinyPacketHandler(this);
            channel.pipeline().addBefore(SERVER_HANDLER_NAME, HANDLER_NAME, handler);
        }
        if (player != null) handler.player = player;
    }

    /**
     * The channel of the player's connection, bound at login; null when not seen.
     */
    public Channel getChannel(String playerName) {
        return channelLookup.get(playerName);
    }

    public Object onPacketInAsync(Player receiver, Channel channel, Object packet) {
        return packet;
    }

    public Object onPacketOutAsync(Player receiver, Channel channel, Object packet) {
        return packet;
    }
}
