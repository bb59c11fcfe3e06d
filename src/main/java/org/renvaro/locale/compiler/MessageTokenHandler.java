package org.renvaro.locale.compiler;

/**
 * Turns a custom token of the text (e.g. a chat tag) into a piece. Asked at every position of the
 * text the compiler reaches.
 */
public abstract class MessageTokenHandler {
    /**
     * @return the piece and the index of the token's last character, or null when the text at the
     * compiler's index is not such a token.
     */
    public abstract MessageTokenResult consumeUntil(MessageCompiler compiler);
}
