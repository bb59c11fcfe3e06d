package org.renvaro.managers.chat;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.renvaro.main.Kingdoms;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Chat input asked for by a GUI: while a player has a conversation, what they say in chat goes to it (on the
 * server thread) instead of the chat, until the conversation ends.
 */
public final class ChatInputManager implements Listener {
    private static final Map<UUID, Consumer<String>> CONVERSATIONS = new ConcurrentHashMap<>();

    public static void startConversation(Player player, Consumer<String> input) {
        CONVERSATIONS.put(player.getUniqueId(), input);
    }

    public static void endConversation(Player player) {
        CONVERSATIONS.remove(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Consumer<String> input = CONVERSATIONS.get(event.getPlayer().getUniqueId());
        if (input == null) return;
        event.setCancelled(true);
        String message = event.getMessage();
        Bukkit.getScheduler().runTask(Kingdoms.get(), () -> input.accept(message));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        endConversation(event.getPlayer());
    }
}
