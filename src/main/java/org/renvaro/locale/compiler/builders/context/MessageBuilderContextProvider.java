package org.renvaro.locale.compiler.builders.context;

import org.renvaro.locale.provider.MessageBuilder;

/**
 * The output of a message being built, and the context its placeholders are read from.
 */
public abstract class MessageBuilderContextProvider {
    protected final MessageBuilder settings;

    protected MessageBuilderContextProvider(MessageBuilder settings) {
        this.settings = settings;
    }

    public MessageBuilder getSettings() {
        return settings;
    }

    /**
     * Text that may hold legacy colour codes (§).
     */
    public abstract void appendText(String text);

    /**
     * A colour or format code in legacy form; dropped when the settings ignore colours.
     */
    public void appendColor(String legacyCode) {
        if (!settings.isIgnoreColors()) appendText(legacyCode);
    }
}
