/*
 * Adds what rendering and sending a message need on top of PlaceholderContextBuilder: a main and a
 * relational object, grouped placeholder handlers, a language and a colour flag. Each context
 * setter updates both the inherited field and main or relationalSecond, so getters of both classes
 * agree. Lookups try stored names, then grouped handlers, then the kingdoms placeholders of the
 * superclass. clone copies both maps, which lets MessageProvider.send set the receiver and
 * language on a copy without changing the caller's builder.
 */
package org.renvaro.locale.provider;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.PlaceholderTranslationContext;
import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder;
import org.renvaro.locale.messenger.Messenger;

/**
 * The placeholder context of a message: named values, the player/kingdom/nation the
 * %kingdoms_...% placeholders are read from, the other side of relational placeholders, the
 * language and whether colours are kept.
 */
public class MessageBuilder extends PlaceholderContextBuilder implements Cloneable {
    /**
     * An empty context, for messages that need none. Never add to it.
     */
    public static final MessageBuilder DEFAULT = new MessageBuilder();

    /**
     * Keyed by the text before the first underscore of a placeholder name; stays null until the
     * first handler is added.
     */
    private Map<String, Function<String, Object>> groupedPlaceholders;
    /**
     * A player always replaces it; a group replaces only an empty main or another group.
     */
    private Object main;
    private Object relationalSecond;
    private SupportedLanguage language;
    private boolean ignoreColors;

    @Override
    public MessageBuilder withContext(OfflinePlayer player) {
        super.withContext(player);
        this.main = player;
        return this;
    }

    @Override
    public MessageBuilder withContext(Group group) {
        super.withContext(group);
        // So withContext(player) followed by withContext(group) keeps the player as main, and
        // getLanguage still follows that player.
        if (main == null || main instanceof Group) this.main = group;
        return this;
    }

    @Override
    public MessageBuilder other(OfflinePlayer player) {
        super.other(player);
        this.relationalSecond = player;
        return this;
    }

    @Override
    public MessageBuilder other(Group group) {
        super.other(group);
        this.relationalSecond = group;
        return this;
    }

    /**
     * The messages are written in the language of this player.
     */
    public MessageBuilder viewer(KingdomPlayer viewer) {
        // Fixes the language now; a later setLanguage or viewer call replaces it.
        this.language = viewer.getLanguage();
        return this;
    }

    @Override
    public MessageBuilder raw(String name, Object value) {
        super.raw(name, value);
        return this;
    }

    /**
     * Like {@link #raw(String, Object)}, but a text value is compiled as a message, so its colour
     * codes and placeholders are translated.
     */
    public MessageBuilder parse(String name, Object value) {
        // Values other than text are stored as given.
        return raw(name, value instanceof String ? MessageCompiler.compile((String) value) : value);
    }

    public MessageBuilder raws(Object... pairs) {
        super.placeholders(pairs);
        return this;
    }

    @Override
    public MessageBuilder placeholders(Object... pairs) {
        return raws(pairs);
    }

    public MessageBuilder addAll(Map<String, Object> placeholders) {
        this.placeholders.putAll(placeholders);
        return this;
    }

    public MessageBuilder addAll(PlaceholderContextBuilder other) {
        // Named values and grouped handlers from the other builder overwrite same-named ones here;
        // main, relationalSecond and language are taken only where this builder has none.
        copyFrom(other);
        if (other instanceof MessageBuilder) {
            MessageBuilder builder = (MessageBuilder) other;
            if (builder.groupedPlaceholders != null) builder.groupedPlaceholders.forEach(this::addGroupedPlaceholder);
            if (main == null) main = builder.main;
            if (relationalSecond == null) relationalSecond = builder.relationalSecond;
            if (language == null) language = builder.language;
        }
        return this;
    }

    public MessageBuilder inheritPlaceholders(PlaceholderContextBuilder other) {
        return addAll(other);
    }

    /**
     * Placeholders named group_name are answered by the function, given the name part.
     */
    public MessageBuilder addGroupedPlaceholder(String group, Function<String, Object> handler) {
        // A second handler for the same group replaces the first.
        if (groupedPlaceholders == null) groupedPlaceholders = new HashMap<>();
        groupedPlaceholders.put(group, handler);
        return this;
    }

    public MessageBuilder ignoreColors() {
        this.ignoreColors = true;
        return this;
    }

    public MessageBuilder dontIgnoreColors() {
        this.ignoreColors = false;
        return this;
    }

    public boolean isIgnoreColors() {
        return ignoreColors;
    }

    public Object getMain() {
        return main;
    }

    /**
     * Goes through withContext, so the inherited player field is set as well as main.
     */
    public void setMain(Player player) {
        withContext(player);
    }

    public Object getRelationalSecond() {
        return relationalSecond;
    }

    public void setRelationalSecond(Group group) {
        other(group);
    }

    public MessageBuilder setLanguage(SupportedLanguage language) {
        this.language = language;
        return this;
    }

    /**
     * The language set, else the main player's, else the default one.
     */
    public SupportedLanguage getLanguage() {
        // A player main's own language is used only when none was set; a group main, or no main,
        // falls back to the default language.
        if (language != null) return language;
        if (main instanceof Player) return LanguageManager.localeOf((Player) main);
        return LanguageManager.getDefaultLanguage();
    }

    @Override
    public Object processPlaceholder(String placeholder) {
        // Handlers are tried only for names not stored directly. For "member_name" the "member"
        // handler receives "name", and its result, even null, is returned without trying the
        // kingdoms lookup.
        if (!placeholders.containsKey(placeholder) && groupedPlaceholders != null) {
            int separator = placeholder.indexOf('_');
            if (separator > 0) {
                Function<String, Object> handler = groupedPlaceholders.get(placeholder.substring(0, separator));
                if (handler != null) return handler.apply(placeholder.substring(separator + 1));
            }
        }
        return super.processPlaceholder(placeholder);
    }

    /**
     * The text of a placeholder value: messages, messengers and builders are built with this
     * context.
     */
    public String stringify(Object value) {
        // The unwrapping steps run in this order, each working on the result of the one before, so
        // a wrapped Messenger is first taken out of its translation context and then rendered in
        // this builder's language.
        if (value instanceof PlaceholderTranslationContext) value = ((PlaceholderTranslationContext) value).getValue();
        if (value instanceof Messenger) value = ((Messenger) value).getMessageObject(getLanguage());
        if (value instanceof MessageObjectBuilder) value = ((MessageObjectBuilder) value).build(this);
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            // Whole Double or Float values lose their decimals: 3.0 gives "3", 2.5 stays "2.5".
            // Infinity is excluded here, and NaN fails the equality and prints as "NaN".
            if (number == Math.rint(number) && !Double.isInfinite(number)) return Long.toString((long) number);
        }
        return String.valueOf(value);
    }

    @Override
    public MessageBuilder clone() {
        try {
            MessageBuilder clone = (MessageBuilder) super.clone();
            // The maps are copied, but the values and handlers inside them are shared with the
            // original.
            clone.placeholders = new HashMap<>(placeholders);
            if (groupedPlaceholders != null) clone.groupedPlaceholders = new HashMap<>(groupedPlaceholders);
            return clone;
        } catch (CloneNotSupportedException e) {
            // This builder implements Cloneable, so Object.clone does not throw here.
            throw new AssertionError(e);
        }
    }
}
