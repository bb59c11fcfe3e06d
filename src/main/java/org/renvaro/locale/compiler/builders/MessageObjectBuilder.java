package org.renvaro.locale.compiler.builders;

import org.renvaro.locale.provider.MessageBuilder;

/**
 * A placeholder value that is built only when the message using it is built, with that
 * message's context.
 */
public interface MessageObjectBuilder {
    Object build(MessageBuilder settings);
}
