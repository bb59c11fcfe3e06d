package org.renvaro.locale.provider;

/**
 * An object that puts its own placeholders into the context of a message.
 */
public interface MessageContextProvider {
    void addMessageContextEdits(MessageBuilder builder);
}
