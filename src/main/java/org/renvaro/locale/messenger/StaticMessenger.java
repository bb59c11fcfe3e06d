/*
 * Returns one compiled message whatever language is asked for; the text constructor compiles once,
 * so every send reuses the same MessageObject.
 */
package org.renvaro.locale.messenger;

import org.renvaro.locale.SupportedLanguage;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;

/**
 * The same message in every language.
 */
public final class StaticMessenger implements Messenger {
    private final MessageObject message;

    public StaticMessenger(String message) {
        this(MessageCompiler.compile(message));
    }

    public StaticMessenger(MessageObject message) {
        this.message = message;
    }

    @Override
    public MessageObject getMessageObject(SupportedLanguage language) {
        return message;
    }
}
