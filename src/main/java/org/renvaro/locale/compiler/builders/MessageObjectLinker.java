package org.renvaro.locale.compiler.builders;

import java.util.ArrayList;
import java.util.List;

import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * Messages and texts joined one after another, used as a placeholder value (e.g. a member list).
 */
public final class MessageObjectLinker implements MessageObjectBuilder {
    private final List<MessageObjectBuilder> parts = new ArrayList<>();

    public MessageObjectLinker add(MessageObject message, MessageBuilder context) {
        parts.add(new MessageObjectWithContext(message, context));
        return this;
    }

    /**
     * The entry is written in the language of the message this linker is placed in.
     */
    public MessageObjectLinker add(KingdomsLang lang, MessageBuilder context) {
        parts.add(settings -> lang.getMessageObject(settings.getLanguage()).build(context.clone().setLanguage(settings.getLanguage())));
        return this;
    }

    public MessageObjectLinker add(String text) {
        parts.add(settings -> text);
        return this;
    }

    @Override
    public String build(MessageBuilder settings) {
        StringBuilder builder = new StringBuilder();
        for (MessageObjectBuilder part : parts) builder.append(part.build(settings));
        return builder.toString();
    }
}
