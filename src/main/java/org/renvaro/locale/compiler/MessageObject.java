/*
 * Holds the ordered pieces of a compiled message and builds them into one of three outputs by
 * handing each piece, in order, to a context provider of the matching kind. As a
 * MessageObjectBuilder it can itself be a placeholder value, built into a string with legacy
 * codes. EMPTY stands for null or empty source text.
 */
package org.renvaro.locale.compiler;

import java.util.Collections;
import java.util.List;

import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.compiler.builders.context.ComplexMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.HTMLMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.PlainMessageBuilderContextProvider;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.locale.provider.MessageProvider;

/**
 * A compiled message: its pieces, built into text with a placeholder context.
 */
public final class MessageObject implements MessageObjectBuilder {
    /**
     * Shared by every empty result. Collections.emptyList cannot be modified.
     */
    public static final MessageObject EMPTY = new MessageObject(Collections.emptyList());
    private final List<MessagePiece> pieces;

    public MessageObject(List<MessagePiece> pieces) {
        this.pieces = pieces;
    }

    public List<MessagePiece> getPieces() {
        return pieces;
    }

    public boolean isEmpty() {
        return pieces.isEmpty();
    }

    /**
     * The text with legacy colour codes (none when the settings ignore colours).
     */
    @Override
    public String build(MessageBuilder settings) {
        // A null builder is replaced by a fresh MessageBuilder, so a message can be built without
        // any context.
        PlainMessageBuilderContextProvider context = new PlainMessageBuilderContextProvider(settings == null ? new MessageBuilder() : settings);
        build(context);
        return context.toString();
    }

    public String buildPlain(MessageBuilder settings) {
        return build(settings);
    }

    public void build(PlainMessageBuilderContextProvider context) {
        // Each piece chooses its own overload. Variable and Conditional build nested messages back
        // into this same context, so everything ends up in one output.
        for (MessagePiece piece : pieces) piece.build(context);
    }

    public void build(ComplexMessageBuilderContextProvider context) {
        for (MessagePiece piece : pieces) piece.build(context);
    }

    public void build(HTMLMessageBuilderContextProvider context) {
        for (MessagePiece piece : pieces) piece.build(context);
    }

    public MessageProvider getSimpleProvider() {
        return new MessageProvider(this, null);
    }
}
