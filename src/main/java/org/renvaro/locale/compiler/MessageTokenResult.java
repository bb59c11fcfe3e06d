/*
 * Carries what a token handler consumed: the piece to add and the index of the token's last
 * character. The compiler resumes one position after that index.
 */
package org.renvaro.locale.compiler;

public final class MessageTokenResult {
    private final int endIndex;
    private final MessagePiece piece;

    /**
     * @param endIndex index of the token's last character.
     */
    public MessageTokenResult(int endIndex, MessagePiece piece) {
        this.endIndex = endIndex;
        this.piece = piece;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public MessagePiece getPiece() {
        return piece;
    }
}
