package org.renvaro.locale.compiler.builders;

import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * A message used as a placeholder value, built with its own context rather than the context of
 * the message it is placed in.
 */
public final class MessageObjectWithContext implements MessageObjectBuilder {
    private final MessageObject message;
    private final MessageBuilder context;

    public MessageObjectWithContext(MessageObject message, MessageBuilder context) {
        this.message = message;
        this.context = context;
    }

    @Override
    public String build(MessageBuilder settings) {
        return message.build(context.clone().setLanguage(settings.getLanguage()));
    }
}
