/*
 * Returns the same MessageObject for every builder, unlike ConditionalMessageContainer, which
 * chooses by condition.
 */
package org.renvaro.locale.compiler.container;

import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * One message, whatever the context.
 */
public final class SimpleMessageContainer implements MessageContainer {
    private final MessageObject message;

    public SimpleMessageContainer(MessageObject message) {
        this.message = message;
    }

    @Override
    public MessageObject get(MessageBuilder builder) {
        return message;
    }
}
