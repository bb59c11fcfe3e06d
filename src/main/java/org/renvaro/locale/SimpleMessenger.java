/*
 * Binds one receiver to one MessageBuilder, so every language entry passed to sendMessage is built
 * with the same placeholder settings.
 */
package org.renvaro.locale;

import org.bukkit.command.CommandSender;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * Sends language entries to one receiver, all with the same settings.
 */
public class SimpleMessenger {
    private final CommandSender sender;
    private final MessageBuilder settings;

    public SimpleMessenger(CommandSender sender, MessageBuilder settings) {
        this.sender = sender;
        this.settings = settings;
    }

    public CommandSender getSender() {
        return sender;
    }

    public MessageBuilder getSettings() {
        return settings;
    }

    /**
     * The entry does the sending; this only supplies the stored receiver and settings.
     */
    public void sendMessage(KingdomsLang lang) {
        lang.sendMessage(sender, settings);
    }
}
