/*
 * Writes a message as escaped HTML into one buffer. Colour codes are stripped from the text before
 * <, >, &, " and newline are replaced by entities or <br>.
 */
package org.renvaro.locale.compiler.builders.context;

import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * Builds a message as HTML text: characters are escaped and colours are left out.
 */
public class HTMLMessageBuilderContextProvider extends MessageBuilderContextProvider {
    private final StringBuilder html = new StringBuilder();

    public HTMLMessageBuilderContextProvider(MessageBuilder settings) {
        super(settings);
    }

    @Override
    public void appendText(String text) {
        for (char c : MessageHandler.stripColors(text, false).toCharArray()) {
            switch (c) {
                case '<': html.append("&lt;"); break;
                case '>': html.append("&gt;"); break;
                case '&': html.append("&amp;"); break;
                case '"': html.append("&quot;"); break;
                case '\n': html.append("<br>"); break;
                default: html.append(c);
            }
        }
    }

    /**
     * Empty, unlike the base method, so colour pieces leave nothing even when the settings keep
     * colours.
     */
    @Override
    public void appendColor(String legacyCode) {
    }

    @Override
    public String toString() {
        return html.toString();
    }
}
