package org.renvaro.locale.compiler.builders;

import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * A language entry with placeholders of its own, used as a placeholder value. It is written in
 * the language of the message it is placed in.
 */
public final class LanguageEntryWithContext implements MessageObjectBuilder {
    private final KingdomsLang lang;
    private final PlaceholderContextBuilder context;

    public LanguageEntryWithContext(KingdomsLang lang, PlaceholderContextBuilder context) {
        this.lang = lang;
        this.context = context;
    }

    @Override
    public String build(MessageBuilder settings) {
        MessageBuilder builder = new MessageBuilder().addAll(context).setLanguage(settings.getLanguage());
        return lang.getMessageObject(builder.getLanguage()).build(builder);
    }
}
