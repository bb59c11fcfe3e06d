/*
 * Renders a chat tag as one of four language messages, chosen by looking up the tag as a player
 * name. resolveLang picks unknown, offline, tagged or others. The tagged message is used only when
 * the online tagged player is the builder's relational second player, which is the recipient
 * during chat delivery. Component and plain building set the "tag" placeholder and build the
 * chosen message in the default language. HTML output is not supported.
 */
package org.renvaro.managers.chat;

import net.md_5.bungee.api.chat.ComponentBuilder;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.MessagePiece;
import org.renvaro.locale.compiler.builders.context.ComplexMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.HTMLMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.MessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.PlainMessageBuilderContextProvider;
import org.renvaro.utils.PlayerUtils;

public class TagMessagePiece extends MessagePiece {
    private final String tag;

    public TagMessagePiece(String tag) {
        this.tag = tag;
    }

    private KingdomsLang resolveLang(MessageBuilderContextProvider context) {
        // A null result means no player is known by this name, which gives the unknown-player
        // message.
        var offline = PlayerUtils.getOfflinePlayer(tag);
        if (offline == null)
            return KingdomsLang.TAGS_UNKNOWN_PLAYER;

        // The else on the next lines belongs to the inner if. An online player who is the
        // relational second gets TAGS_TAGGED, any other online player gets TAGS_OTHERS, and an
        // offline player gets TAGS_OFFLINE.
        if (offline.isOnline())
            if (context.getSettings().getRelationalSecond() instanceof OfflinePlayer && offline.getUniqueId().equals(((OfflinePlayer) context.getSettings().getRelationalSecond()).getUniqueId()))
                return KingdomsLang.TAGS_TAGGED;

            else
                return KingdomsLang.TAGS_OTHERS;
        else
            return KingdomsLang.TAGS_OFFLINE;
    }

    @Override
    public void build(ComplexMessageBuilderContextProvider context) {
        KingdomsLang lang = resolveLang(context);

        // The default language is always used, not a language picked for the receiver.
        MessageObject object = lang.getMessageObject(LanguageManager.getDefaultLanguage());
        // The tag placeholder has to be set before building, because the chosen message refers to
        // it.
        context.getSettings().parse("tag", this.tag);
        object.build(context);

        // Start a new component that keeps the current formatting.
        context.newComponent(ComponentBuilder.FormatRetention.ALL);

        // The main object of the settings is cast to CommandSender, so a main object of any other
        // type throws ClassCastException here.
        lang.getProvider(LanguageManager.getDefaultLanguage()).handleExtraServices((CommandSender) context.getSettings().getMain(), context.getSettings());
    }

    @Override
    public void build(PlainMessageBuilderContextProvider context) {
        KingdomsLang lang = resolveLang(context);
        String build = lang.getMessageObject(LanguageManager.getDefaultLanguage()).build(context.getSettings().parse("tag", this.tag));
        context.getCurrentLine().append(build);
    }

    @Override
    public void build(HTMLMessageBuilderContextProvider context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int jsonLength() {
        return length();
    }

    @Override
    public int length() {
        // The tag's length plus two, so a tag of "Bob" reports 5.
        return tag.length() + 2;
    }
}
