/*
 * Implements the chat command, which switches the player's active chat channel, sends one message
 * through a channel without switching, or sends a direct message between two kingdoms. The first
 * argument is either a channel name or the configured direct prefix followed by a kingdom name.
 * With a second argument the rest of the line is a one-off message; without one the call is a
 * channel switch. A one-off channel message sets the player's channel temporarily, fires a chat
 * event for the listeners, restores the previous channel and then delivers the result.
 */
package org.renvaro.commands.general.misc.chat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.TabCompleteManager;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.KingdomsChatChannel;
import org.renvaro.events.members.PlayerChangeChatChannelEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.provider.MessageBuilder;

public class CommandChat extends KingdomsCommand {

    public CommandChat() {
        super("chat", true);
    }

    @Override
    public void execute(CommandContext context) {
        // The whole command runs off the main thread, which lets it fire the asynchronous chat
        // event built below, since Bukkit rejects asynchronous events fired from the main server
        // thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            if (context.assertPlayer()) return;
            if (context.requireArgs(1)) return;

            Player sender = context.senderAsPlayer();
            KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(sender);

            String arg = context.arg(0);
            // A name that matches a channel takes precedence over the direct prefix.
            KingdomsChatChannel chatChannel = KingdomsChatChannel.getChannelUserFriendly(arg, context.getSettings());
            boolean direct = false;
            String directPrefix = KingdomsConfig.Chat.DIRECT_PREFIX.getManager().getString();
            // Example: with a prefix of "@", the argument "@north" becomes the kingdom name
            // "north" and marks the call as direct.
            if (chatChannel == null && directPrefix != null && arg.startsWith(directPrefix)) {
                arg = arg.substring(directPrefix.length());
                direct = true;

                // A direct message needs text, so a lone "@north" is reported as missing its
                // message.
                if (!context.assertArgs(2)) {
                    KingdomsLang.COMMAND_CHAT_DIRECT_MESSAGE_MISSING.sendError(sender, "kingdom", arg);
                    return;
                }
            }

            if (!direct && chatChannel == null) {
                KingdomsLang.COMMAND_CHAT_UNKNOWN_CHANNEL.sendError(sender, "channel", arg);
                return;
            }

            // Picking the channel already in use is refused, both for switching and for one-off
            // messages.
            if (chatChannel == kp.getChatChannel()) {
                context.sendError(KingdomsLang.COMMAND_CHAT_ALREADY_IN_CHANNEL);
                return;
            }

            // A second argument turns the call into a one-off message, while the first argument
            // alone chooses the target.
            if (context.assertArgs(2)) {
                // After the prefix is stripped, arg holds the kingdom name.
                String kingdom = arg;

                if (chatChannel == null) {
                    // A direct message goes out from the sender's kingdom, so the sender needs one.
                    if (context.assertHasKingdom()) return;
                    Group targetKingdom = Kingdom.getKingdom(kingdom);
                    if (targetKingdom == null) {
                        KingdomsLang.NOT_FOUND_KINGDOM.sendError(sender, "kingdom", kingdom);
                        return;
                    }

                    // Messages to the sender's own kingdom are refused by comparing kingdom ids.
                    if (targetKingdom.getId().equals(kp.getKingdomId())) {
                        KingdomsLang.COMMAND_CHAT_DIRECT_MESSAGE_SELF.sendError(sender);
                        return;
                    }

                    // Every argument after the first, joined with spaces, forms the message.
                    String message = context.joinArgs(" ", 1);

                    Group senderKingdom = kp.getKingdom();
                    // Online members of the sending kingdom get the outgoing format and online
                    // members of the target get the incoming one, each with the sender as context.
                    for (Player senderPlayer : kp.getKingdom().getOnlineMembers()) {
                        KingdomsLang.COMMAND_CHAT_DIRECT_MESSAGE_SENDER_FORMAT.sendMessage(senderPlayer, sender,
                                "receiver-kingdom", targetKingdom.getName(),
                                "message", message);
                    }

                    for (Player receivingPlayer : targetKingdom.getOnlineMembers()) {
                        KingdomsLang.COMMAND_CHAT_DIRECT_MESSAGE_RECEIVER_FORMAT.sendMessage(receivingPlayer, sender,
                                "sender-kingdom", senderKingdom.getName(),
                                "message", message);
                    }
                    return;
                } else {
                    // A non-null messenger explains why the player may not use the channel.
                    Messenger error = chatChannel.canUse(sender);
                    if (error != null) {
                        error.sendError(sender);
                        return;
                    }

                    KingdomsChatChannel previous = kp.getChatChannel();
                    // The event starts with every online player as a recipient, and the listeners
                    // fired below may change its recipients, format and message.
                    AsyncPlayerChatEvent chatEvent = new AsyncPlayerChatEvent(true, sender, context.joinArgs(" ", 1), new HashSet<>(Bukkit.getOnlinePlayers()));

                    // The channel is set before the event fires so listeners see the one-off
                    // channel, and a cancelled change ends the command here.
                    PlayerChangeChatChannelEvent event = kp.setChatChannel(chatChannel);
                    if (event.isCancelled()) return;

                    Bukkit.getPluginManager().callEvent(chatEvent);
                    // The previous channel is restored before delivery, so the player's channel
                    // ends where it started.
                    kp.setChatChannel(previous);
                    // The server delivers no chat event that a plug-in fires, so what the listeners
                    // left uncancelled goes to its recipients and the console here.
                    if (chatEvent.isCancelled()) return;
                    // The format receives the display name as its first argument and the message
                    // as its second.
                    String line = String.format(chatEvent.getFormat(), sender.getDisplayName(), chatEvent.getMessage());
                    for (Player recipient : chatEvent.getRecipients()) recipient.sendMessage(line);
                    Bukkit.getConsoleSender().sendMessage(line);
                    return;
                }
            }

            // Without a second argument the call is a channel switch, and chatChannel is non-null
            // here because direct calls without text and unknown names both returned earlier.
            Messenger error = chatChannel.canUse(sender);
            if (error != null) {
                error.sendError(sender);
                return;
            }

            // The change fires an event that can be cancelled, in which case no confirmation is
            // sent.
            PlayerChangeChatChannelEvent event = kp.setChatChannel(chatChannel);
            if (event.isCancelled()) return;

            context.sendMessage(KingdomsLang.COMMAND_CHAT_CHANGED);
        });
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        // Suggestions depend on the player's channel permissions, so other senders get none.
        if (!context.isPlayer()) return emptyTab();
        Player player = context.senderAsPlayer();

        if (context.isAtArg(0)) {
            Collection<KingdomsChatChannel> channels = KingdomsChatChannel.getChannels().values();
            String directPrefix = KingdomsConfig.Chat.DIRECT_PREFIX.getManager().getString();
            String arg = context.arg(0);

            // Example: with a prefix of "@", typing "@no" suggests kingdom names matching "no",
            // each with "@" put back in front.
            if (directPrefix != null && arg.startsWith(directPrefix)) {
                return TabCompleteManager.getKingdoms(arg.substring(directPrefix.length()))
                        .stream()
                        .map(k -> directPrefix + k)
                        .collect(Collectors.toList());
            }

            List<String> suggestions = new ArrayList<>(channels.size());

            MessageBuilder builder = new MessageBuilder().withContext(player);
            for (KingdomsChatChannel channel : channels) {
                // Only channels the player may use are suggested, under names built for that
                // player.
                if (channel.canUse(player) == null) {
                    suggestions.add(channel.getName().build(builder));
                }
            }

            return context.suggest(0, suggestions);
        } else if (context.isAtArg(1)) {
            // The second argument only gets a message hint.
            return Collections.singletonList(context.tab("message"));
        }

        return emptyTab();
    }
}
