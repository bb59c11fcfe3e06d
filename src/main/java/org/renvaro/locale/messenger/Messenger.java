package org.renvaro.locale.messenger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.locale.provider.MessageProvider;

/**
 * A message that can be written in each language: a language entry or a fixed text.
 */
public interface Messenger {
    MessageObject getMessageObject(SupportedLanguage language);

    default MessageProvider getProvider(SupportedLanguage language) {
        return getMessageObject(language).getSimpleProvider();
    }

    /**
     * Sent in the receiver's language.
     */
    default void sendMessage(CommandSender sender, MessageBuilder settings) {
        getProvider(LanguageManager.localeOf(sender)).send(sender, settings);
    }

    default void sendMessage(CommandSender sender) {
        sendMessage(sender, new MessageBuilder());
    }

    /**
     * Sent like {@link #sendMessage(CommandSender, MessageBuilder)}; a player also hears the error
     * sound.
     */
    default void sendError(CommandSender sender, MessageBuilder settings) {
        sendMessage(sender, settings);
        if (sender instanceof Player) KingdomsConfig.errorSound((Player) sender);
    }

    default void sendError(CommandSender sender) {
        sendError(sender, new MessageBuilder());
    }

    /**
     * The text in the language of the settings.
     */
    default String parse(MessageBuilder settings) {
        return getMessageObject(settings.getLanguage()).build(settings);
    }

    default String parse(Player player) {
        return parse(new MessageBuilder().withContext(player));
    }
}
