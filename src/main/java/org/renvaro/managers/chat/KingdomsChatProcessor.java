/*
 * Handles one chat event. The constructor reads the sender's channel, sets up the placeholders and
 * picks the first admin format whose condition passes. process then applies mutes, global channel
 * formatting, the range bypass prefix, optional cancellation with manual delivery, and filtering
 * of recipients. One MessageBuilder is shared by all of these steps. It is changed for each
 * recipient by setting the relational player and distance, so its state reflects the last
 * recipient handled.
 */
package org.renvaro.managers.chat;

import com.google.common.base.Strings;

import java.util.Iterator;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.KingdomsChatChannel;
import org.renvaro.data.Pair;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageCompilerSettings;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.PlaceholderTranslationContext;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.KLogger;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.compilers.ConditionalCompiler.LogicalOperand;
import org.renvaro.utils.conditions.ConditionProcessor;
import org.renvaro.utils.debugging.KingdomsDebug;

public final class KingdomsChatProcessor {
    private final Player sender;
    private final KingdomPlayer kingdomPlayer;
    private final KingdomsChatChannel channel;
    private final KLogger logger = new KLogger(KingdomsDebug.CHAT);
    private final AsyncPlayerChatEvent event;
    private final MessageObject format;
    private final MessageCompilerSettings messageSettings;
    private boolean rangeBypassed;
    private boolean parsedAsPlaceholder = false;
    private final MessageBuilder messageBuilder = new MessageBuilder();

    public KingdomsChatProcessor(AsyncPlayerChatEvent event) {
        this.event = event;
        this.sender = event.getPlayer();
        this.kingdomPlayer = KingdomPlayer.getKingdomPlayer(sender);
        this.channel = this.kingdomPlayer.getChatChannel();

        // Whether the sender may use colors decides how the sender's own text is compiled.
        boolean hasColors = KingdomsPluginPermission.CHAT_COLORS.hasPermission(sender, true);
        // Adding ChatTagManager makes tags typed in the message become tag pieces when the message
        // placeholder is built.
        this.messageSettings = new MessageCompilerSettings(false, true, hasColors, true, false, null)
                .withTokenHandler(ChatTagManager.INSTANCE);
        // The raw message is wrapped so it is compiled with these settings where it is inserted,
        // rather than pasted in as plain text.
        var message = new PlaceholderTranslationContext(event.getMessage(), messageSettings);

        this.messageBuilder
                .withContext(sender)
                .raw("message", message)
                .parse("channel", channel.getColor() + channel.getName().build(MessageBuilder.DEFAULT))
                .raw("channel_id", channel.getId());

        // Admin formats are checked in order. A pair with a null condition always matches and acts
        // as the else case. If nothing matches, the constructor throws, so the event is never
        // processed.
        this.format = MessageCompiler.compile(channel.getAdminFormat()
                .stream()
                .filter(pair -> {
                    if (pair.getKey() != null && !ConditionProcessor.process(pair.getKey(), messageBuilder))
                        return false;
                    return true;
                }).map(Pair::getValue)
                .findFirst().orElseThrow(
                () -> new IllegalArgumentException("Missing else option for admin formats: " + this.channel.getId())
        ));
    }

    public final void process() {
        logger.log(() -> "Player " + this.sender.getName() + " sent a message to '" + channel.getId() + "' channel: " + event.getMessage());
        logger.log(() -> "Chat recipients: " + event.getRecipients().stream().map(Player::getName).collect(Collectors.toList()));

        // Check if the player has this channel muted
        if (kingdomPlayer.getMutedChannels().contains(channel.getDataId())) {
            KingdomsLang.COMMAND_CHAT_MUTED_CHANNEL.sendError(sender, messageBuilder);
            logger.log("That channel was muted for the player.");
            // A muted channel cancels the whole message, so no one gets it.
            event.setCancelled(true);
            return;
        }

        boolean globalChannel = channel.isGlobal();
        // Global channels are left untouched when their format is disabled.
        if (globalChannel && !KingdomsConfig.Chat.GLOBAL_CHANNEL_FORMAT.getManager().getBoolean()) return;

        // Bypass the range check if the message starts with the channel's bypass prefix.
        if (KingdomsPluginPermission.CHAT_BYPASS_RANGED.hasPermission(sender)) {
            // With permission and a matching prefix, the prefix is stripped from the event
            // message and the message placeholder. distance is fixed at 0, and per-recipient
            // distance is not computed.
            var bypassPrefix = channel.getBypassPrefix();
            if (!Strings.isNullOrEmpty(bypassPrefix)) {
                if (event.getMessage().startsWith(bypassPrefix)) {
                    event.setMessage(event.getMessage().substring(bypassPrefix.length()));
                    this.messageBuilder.raw("message", new PlaceholderTranslationContext(event.getMessage(), messageSettings));
                    this.messageBuilder.raw("distance", 0);

                    logger.property("Range Bypassed", true);
                    // Keeps the loop below from overwriting the distance of 0 set here.
                    rangeBypassed = true;
                }
            }
        }

        if (globalChannel) {
            String formatted =
                    KingdomChatChannelListener.escapeStringFormatter(format.build(messageBuilder));
            if (KingdomsConfig.Chat.GLOBAL_CHANNEL_PARSE_AS_PLACEHOLDER.getManager().getBoolean()) {
                // In placeholder mode only the {KINGDOMS} token in the current format is replaced.
                // The method then returns, so cancellation and recipient filtering are skipped.
                parsedAsPlaceholder = true;
                KingdomChatChannelListener.setFormat(event, MessageHandler.replace(event.getFormat(), "{KINGDOMS}", formatted));
                return;
            } else {
                // Otherwise the whole event format is replaced, and processing goes on to the
                // cancel and recipient steps.
                KingdomChatChannelListener.setFormat(event, formatted);
                logger.log(() -> "Parsing the message as placeholder with format: " + event.getFormat());
            }
        }

        if (KingdomsConfig.Chat.CANCEL.getManager().getBoolean()) {
            event.setCancelled(true);
            // Colors are turned off only to build the text sent to the services. They are turned
            // back on below so the console copy keeps its colors.
            var adminMsg = format.build(messageBuilder.ignoreColors());

            if (globalChannel)
                ServiceHandler.sendGlobalMessage(sender, adminMsg);
            else
                ServiceHandler.logPrivateMessage(sender, adminMsg);

            messageBuilder.dontIgnoreColors();
            format.getSimpleProvider().send(Bukkit.getConsoleSender(), messageBuilder);
        }

        logger.property("Cancelled", event.isCancelled());

        if (!KingdomsConfig.Chat.RECIPIENTS_RESPECT_OTHERS.getManager().getBoolean()) {
            // Resets recipients to every online player, dropping changes that earlier listeners
            // made to the set.
            event.getRecipients().clear();
            event.getRecipients().addAll(Bukkit.getOnlinePlayers());
        }

        final Iterator<Player> iterator = event.getRecipients().iterator();
        final LogicalOperand requirements = channel.getRecipientCondition();
        while (iterator.hasNext()) {
            final Player receiver = iterator.next();

            // Sets the current recipient as the relational player, so the recipient condition and
            // format choice below are worked out for that receiver.
            messageBuilder.other(receiver);
            if (!rangeBypassed) {
                // Players in different worlds get a distance of -1. Otherwise the value comes from
                // LocationUtils.distanceSquared.
                messageBuilder.raw("distance", sender.getWorld() != receiver.getWorld() ? -1 : LocationUtils.distanceSquared(sender.getLocation(), receiver.getLocation()));
            }

            // Skip recipients who muted this channel
            KingdomPlayer destination = KingdomPlayer.getKingdomPlayer(receiver);
            if (destination.getMutedChannels().contains(channel.getDataId())) {
                iterator.remove();
                logger.log("Recipient " + receiver.getName() + " has this channel muted.");
                continue;
            }

            boolean success = true;

            // A channel with no recipient condition lets every recipient through who has not muted
            // it.
            if (requirements != null)
                success = ConditionProcessor.process(requirements, messageBuilder);

            if (success) {
                // Only a cancelled event is delivered here, one recipient at a time. Otherwise the
                // server's own delivery reaches the recipients that remain.
                if (event.isCancelled()) {
                    MessageObject formatter = this.getFormatter(messageBuilder);
                    formatter.getSimpleProvider().send(receiver, messageBuilder);
                }
                continue;
            }

            logger.log(() -> {
                var senderKingdom = kingdomPlayer.getKingdom();
                var relation = senderKingdom == null ? "NEUTRAL" : senderKingdom.getRelationWith(destination.getKingdom()).name();
                return "Not sending to: " + receiver.getName() + ", rel=" + relation;
            });

            // Recipients who fail the condition are taken off the event, so its normal delivery
            // also leaves them out.
            iterator.remove();
        }

        // Clears the recipients after manual delivery so the server sends the event to no one.
        if (!parsedAsPlaceholder && KingdomsConfig.Chat.RECIPIENTS_CLEAR_WHEN_DONE.getManager().getBoolean())
            event.getRecipients().clear();

        logger.end();
    }

    public final MessageObject getFormatter(MessageBuilder message) {
        // The channel's format set chooses a format from the builder's current state, which
        // includes the current recipient.
        return channel.getFormats().get(message);
    }
}
