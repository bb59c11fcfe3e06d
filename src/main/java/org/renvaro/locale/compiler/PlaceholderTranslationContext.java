package org.renvaro.locale.compiler;

/**
 * A text placeholder value (e.g. a chat message) compiled with its own settings the first time
 * it is used.
 */
public final class PlaceholderTranslationContext {
    private final String text;
    private final MessageCompilerSettings settings;
    private MessageObject value;

    public PlaceholderTranslationContext(String text, MessageCompilerSettings settings) {
        this.text = text;
        this.settings = settings;
    }

    public Object getValue() {
        if (value == null) value = MessageCompiler.compile(text, settings);
        return value;
    }

    @Override
    public String toString() {
        return text;
    }
}
