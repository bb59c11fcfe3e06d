/*
 * Appends all output to one StringBuilder. When the settings ignore colours, appended text,
 * including placeholder values, goes through stripColors first.
 */
package org.renvaro.locale.compiler.builders.context;

import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * Builds a message into one string with legacy colour codes.
 */
public class PlainMessageBuilderContextProvider extends MessageBuilderContextProvider {
    private final StringBuilder currentLine = new StringBuilder();

    public PlainMessageBuilderContextProvider(MessageBuilder settings) {
        super(settings);
    }

    public StringBuilder getCurrentLine() {
        return currentLine;
    }

    @Override
    public void appendText(String text) {
        currentLine.append(settings.isIgnoreColors() ? MessageHandler.stripColors(text, false) : text);
    }

    @Override
    public String toString() {
        return currentLine.toString();
    }
}
