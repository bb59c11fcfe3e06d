/*
 * Converts & colour codes into the game's own codes by compiling the text with colour-only
 * compiler settings and building it with an empty MessageBuilder, and strips codes by scanning the
 * text one character at a time. Each send method colorizes its text before handing it to the
 * receiver. The plugin variants put the default language's {$prefix} variable in front of the
 * text, and that variable is looked up again on every send.
 */
package org.renvaro.locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageCompilerSettings;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * Sends plain texts with &amp; colour codes (no placeholders) to players and the console.
 */
public final class MessageHandler {
    /**
     * Built once and shared by every colorize call, so each call only compiles and builds the
     * text.
     */
    private static final MessageCompilerSettings COLORS_ONLY = new MessageCompilerSettings(false, true, true, false, false, null);
    private static final String DEFAULT_PREFIX = "&8[&2Kingdoms&8] &r";
    /**
     * The characters that count as a code letter after § or &, compared in lower case.
     */
    private static final String COLOR_CODES = "0123456789abcdefklmnorx";

    private MessageHandler() {
    }

    /**
     * &amp;a and &amp;#rrggbb codes to the form the game shows.
     */
    public static String colorize(String text) {
        if (text == null) return null;
        return MessageCompiler.compile(text, COLORS_ONLY).build(new MessageBuilder());
    }

    /**
     * Removes § colour codes, and also &amp; codes when ampersand is true.
     */
    public static String stripColors(String text, boolean ampersand) {
        if (text == null) return null;
        StringBuilder builder = new StringBuilder(text.length());
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // A marker is dropped together with the next character only if that character is a
            // code letter; e.g. "&AHi&" with ampersand true gives "Hi&", because the trailing &
            // has no character after it and is kept.
            if ((c == ChatColor.COLOR_CHAR || (ampersand && c == '&')) && i + 1 < chars.length
                    && COLOR_CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                i++;
                continue;
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Every occurrence of target replaced, without regular expressions.
     */
    public static String replace(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }

    /**
     * The {$prefix} variable of the default language.
     */
    private static String getPrefix() {
        MessageObject prefix = LanguageManager.getVariable(LanguageManager.getDefaultLanguage(), "prefix");
        // The built-in prefix is used only when the default language yields no prefix variable,
        // e.g. when that language is not installed.
        return prefix == null ? colorize(DEFAULT_PREFIX) : prefix.build(new MessageBuilder());
    }

    public static void sendMessage(CommandSender sender, String message) {
        sender.sendMessage(colorize(message));
    }

    public static void sendPlayerMessage(Player player, String message) {
        sendMessage(player, message);
    }

    public static void sendPluginMessage(CommandSender sender, String message) {
        // The prefix is already built, so only the message is colorized before the two are joined.
        sender.sendMessage(getPrefix() + colorize(message));
    }

    public static void sendConsoleMessage(String message) {
        sendMessage(Bukkit.getConsoleSender(), message);
    }

    public static void sendConsolePluginMessage(String message) {
        sendPluginMessage(Bukkit.getConsoleSender(), message);
    }
}
