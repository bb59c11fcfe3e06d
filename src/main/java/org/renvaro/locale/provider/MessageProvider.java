package org.renvaro.locale.provider;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.compiler.MessageObject;

/**
 * Sends one compiled message, and plays the sound its language entry names, if any.
 */
public final class MessageProvider {
    private final MessageObject message;
    private final String sound;

    public MessageProvider(MessageObject message, String sound) {
        this.message = message;
        this.sound = sound;
    }

    public MessageObject getMessage() {
        return message;
    }

    /**
     * Without a context of its own the message takes the receiver as its context, and it is
     * written in the receiver's language. An empty message sends nothing.
     */
    public void send(CommandSender sender, MessageBuilder settings) {
        MessageBuilder builder = settings.clone();
        if (builder.getMain() == null && sender instanceof OfflinePlayer) builder.withContext((OfflinePlayer) sender);
        builder.setLanguage(LanguageManager.localeOf(sender));

        String text = message.build(builder);
        if (!text.isEmpty()) sender.sendMessage(text);
        handleExtraServices(sender, builder);
    }

    public void handleExtraServices(CommandSender sender, MessageBuilder settings) {
        if (sound != null && !sound.isEmpty() && sender instanceof Player) XSound.play((Player) sender, sound);
    }
}
