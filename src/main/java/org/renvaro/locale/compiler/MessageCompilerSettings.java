package org.renvaro.locale.compiler;

import java.util.function.Consumer;

/**
 * What the compiler translates in a text.
 */
public final class MessageCompilerSettings {
    final boolean validate;
    final boolean hexColors;
    final boolean colors;
    final boolean tokens;
    final boolean placeholders;
    final Consumer<MessageCompiler> errorHandler;
    MessageTokenHandler tokenHandler;

    /**
     * @param validate     report syntax errors (an unclosed {$variable}, a bad hex colour) to the
     *                     error handler.
     * @param hexColors    translate &#rrggbb (only when colours are translated).
     * @param colors       translate &amp; colour and format codes; otherwise they stay as written.
     * @param tokens       let the token handler turn tokens into pieces.
     * @param placeholders translate %placeholders% and {$variables}; otherwise they stay as written.
     * @param errorHandler given the compiler when validation found errors; may be null.
     */
    public MessageCompilerSettings(boolean validate, boolean hexColors, boolean colors, boolean tokens, boolean placeholders, Consumer<MessageCompiler> errorHandler) {
        this.validate = validate;
        this.hexColors = hexColors;
        this.colors = colors;
        this.tokens = tokens;
        this.placeholders = placeholders;
        this.errorHandler = errorHandler;
    }

    public MessageCompilerSettings withTokenHandler(MessageTokenHandler tokenHandler) {
        this.tokenHandler = tokenHandler;
        return this;
    }
}
