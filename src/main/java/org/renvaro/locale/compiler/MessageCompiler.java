/*
 * Scans a message's characters from left to right and turns &-codes, %name% placeholders and
 * {$name} variables into pieces, while every other character is gathered as text. compile() drives
 * the scan through index. At each position the token handler, when enabled, gets the first chance,
 * and then the single-character checks run. Plain text builds up in text and is flushed into a
 * Text piece before any other piece is added, so the pieces keep the order of the source. Syntax
 * errors are collected during the scan and handed to the error handler once it ends.
 * compileObject() returns the result after compile().
 */
package org.renvaro.locale.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.renvaro.main.KLogger;

/**
 * Compiles message text into pieces:
 * <ul>
 *     <li>&amp;0-9, &amp;a-f colours and &amp;k-o, &amp;r formats; &amp;#rrggbb hex colours</li>
 *     <li>%name% placeholders (a % not closing a name stays as written, e.g. "50%")</li>
 *     <li>{$name} variables of the language file (colours and shared snippets)</li>
 * </ul>
 */
public final class MessageCompiler {
    /**
     * The default handler logs the whole source text followed by every collected error.
     */
    private static final MessageCompilerSettings DEFAULT_SETTINGS = defaultSettingsWithErrorHandler(
            compiler -> KLogger.warn("Errors in message '" + new String(compiler.chars) + "':\n" + compiler.joinExceptions()));

    private final char[] chars;
    private final MessageCompilerSettings settings;
    private final List<MessagePiece> pieces = new ArrayList<>();
    private final List<String> exceptions = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    /**
     * Position of the next character to read. Each helper moves it past what it consumed, and a
     * token handler reads it through getIndex().
     */
    private int index;

    public MessageCompiler(String text) {
        this(text, DEFAULT_SETTINGS);
    }

    public MessageCompiler(String text, MessageCompilerSettings settings) {
        this.chars = text.toCharArray();
        this.settings = settings;
    }

    public static MessageCompilerSettings defaultSettingsWithErrorHandler(Consumer<MessageCompiler> errorHandler) {
        return new MessageCompilerSettings(true, true, true, true, true, errorHandler);
    }

    /**
     * A null text gives an empty message.
     */
    public static MessageObject compile(String text) {
        return compile(text, DEFAULT_SETTINGS);
    }

    /**
     * Null or empty text returns the shared EMPTY object without creating a compiler.
     */
    public static MessageObject compile(String text, MessageCompilerSettings settings) {
        if (text == null || text.isEmpty()) return MessageObject.EMPTY;
        MessageCompiler compiler = new MessageCompiler(text, settings);
        compiler.compile();
        return compiler.compileObject();
    }

    public int getIndex() {
        return index;
    }

    public char[] getChars() {
        return chars;
    }

    public void compile() {
        // Each check either consumes a construct and continues, or falls through so that only the
        // current character is kept as text. For example, "50%" fails placeholder() and the '%' is
        // appended literally.
        while (index < chars.length) {
            if (settings.tokens && settings.tokenHandler != null) {
                MessageTokenResult token = settings.tokenHandler.consumeUntil(this);
                if (token != null) {
                    flushText();
                    pieces.add(token.getPiece());
                    // The result gives the token's last index, so the scan resumes one position
                    // after it.
                    index = token.getEndIndex() + 1;
                    continue;
                }
            }

            char c = chars[index];
            if (c == '&' && settings.colors && colour()) continue;
            if (c == '%' && settings.placeholders && placeholder()) continue;
            if (c == '{' && settings.placeholders && variable()) continue;
            text.append(c);
            index++;
        }
        flushText();

        // Runs once, after the scan, and only when validation is on and at least one error was
        // recorded. Errors never stop the scan.
        if (settings.validate && !exceptions.isEmpty() && settings.errorHandler != null) settings.errorHandler.accept(this);
    }

    public MessageObject compileObject() {
        // The list is copied, so the returned object does not share the compiler's list.
        return pieces.isEmpty() ? MessageObject.EMPTY : new MessageObject(new ArrayList<>(pieces));
    }

    /**
     * Every error found, one a line with its position.
     */
    public String joinExceptions() {
        return String.join("\n", exceptions);
    }

    private void error(String message) {
        // Called before index moves, so the recorded position is that of the construct's opening &
        // or {.
        exceptions.add("at index " + index + ": " + message);
    }

    private void flushText() {
        // Skipped when nothing is pending, so two adjacent codes produce no empty Text piece
        // between them.
        if (text.length() == 0) return;
        pieces.add(new MessagePiece.Text(text.toString()));
        text.setLength(0);
    }

    private boolean colour() {
        // A trailing & has no code after it and stays as text.
        if (index + 1 >= chars.length) return false;
        char code = Character.toLowerCase(chars[index + 1]);
        if (code == '#' && settings.hexColors) {
            // &#rrggbb takes eight characters: &, # and six hex digits. At index 0, "&#ff8800"
            // needs at least 8 characters. On failure an error is recorded and the & stays as
            // text.
            if (index + 8 > chars.length || !isHex(index + 2, 6)) {
                error("A hex colour must be written as &#rrggbb");
                return false;
            }
            flushText();
            pieces.add(new MessagePiece.HexColor(new java.awt.Color(Integer.parseInt(new String(chars, index + 2, 6), 16))));
            index += 8;
            return true;
        }
        // The code was lower-cased, so &A matches the same colour as &a. An unknown code such as
        // &z, or &# with hex colours off, finds no match and stays as text.
        for (ChatColor color : ChatColor.values()) {
            if (color.getChar() == code) {
                flushText();
                pieces.add(new MessagePiece.SimpleColor(color));
                index += 2;
                return true;
            }
        }
        return false;
    }

    private boolean isHex(int from, int length) {
        for (int i = from; i < from + length; i++) {
            // Character.digit with radix 16 accepts both upper- and lower-case hex digits.
            if (Character.digit(chars[i], 16) < 0) return false;
        }
        return true;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '@' || c == '.';
    }

    private boolean placeholder() {
        int end = index + 1;
        while (end < chars.length && isNameChar(chars[end])) end++;
        // Rejects an empty name (%%), a missing closing %, or any non-name character before the %.
        // In "50% off" the scan stops at the space, so the % stays as text and no error is
        // recorded.
        if (end == index + 1 || end >= chars.length || chars[end] != '%') return false;
        flushText();
        pieces.add(new MessagePiece.Placeholder(new String(chars, index + 1, end - index - 1)));
        index = end + 1;
        return true;
    }

    private boolean variable() {
        // A { that is not followed by $ is plain text and causes no error.
        if (index + 1 >= chars.length || chars[index + 1] != '$') return false;
        int end = index + 2;
        while (end < chars.length && isNameChar(chars[end])) end++;
        // An unclosed "{$name" or an empty "{$}" records an error. The { is then kept as text, and
        // the characters after it go through the loop one by one.
        if (end >= chars.length || chars[end] != '}' || end == index + 2) {
            error("A variable must be written as {$name}");
            return false;
        }
        flushText();
        pieces.add(new MessagePiece.Variable(new String(chars, index + 2, end - index - 2)));
        index = end + 1;
        return true;
    }
}
