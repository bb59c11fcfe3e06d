package org.renvaro.locale.compiler.container;

import java.util.List;

import org.renvaro.data.Pair;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.compilers.ConditionalCompiler.LogicalOperand;
import org.renvaro.utils.conditions.ConditionProcessor;

/**
 * Messages with conditions: the first whose condition holds for the context (a null condition
 * always holds). When none holds the message is empty.
 */
public final class ConditionalMessageContainer implements MessageContainer {
    private final List<Pair<LogicalOperand, MessageObject>> messages;

    public ConditionalMessageContainer(List<Pair<LogicalOperand, MessageObject>> messages) {
        this.messages = messages;
    }

    @Override
    public MessageObject get(MessageBuilder builder) {
        for (Pair<LogicalOperand, MessageObject> message : messages) {
            if (message.getKey() == null || ConditionProcessor.process(message.getKey(), builder)) return message.getValue();
        }
        return MessageObject.EMPTY;
    }
}
