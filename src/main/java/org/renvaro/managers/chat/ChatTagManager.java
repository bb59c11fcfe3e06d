/*
 * Finds player tags in chat text while a message is being compiled. A tag is the configured prefix
 * followed by 3 to 16 ASCII letters, digits or underscores, and it becomes a TagMessagePiece. The
 * single INSTANCE is added as a token handler to the chat message settings.
 */
package org.renvaro.managers.chat;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageTokenHandler;
import org.renvaro.locale.compiler.MessageTokenResult;

public final class ChatTagManager extends MessageTokenHandler {
    public static final ChatTagManager INSTANCE = new ChatTagManager();

    private ChatTagManager() {
    }

    public static String getPrefix() {
        return KingdomsConfig.Chat.TAGGING_PREFIX.getManager().getString();
    }

    @Override
    public final MessageTokenResult consumeUntil(MessageCompiler compiler) {
        String prefix = getPrefix();
        // At least one character must follow the prefix. With prefix "@", index 5 and 7 chars, 5 +
        // 1 + 1 = 7 is not more than 7, so matching goes on.
        if ((compiler.getIndex() + prefix.length() + 1) > compiler.getChars().length)
            return null;

        var firstPart = new String(compiler.getChars(), compiler.getIndex(), prefix.length());
        if (!prefix.equals(firstPart))
            return null;

        StringBuilder tag = new StringBuilder(16);

        char[] chars = compiler.getChars();
        // Scanning starts right after the prefix and stops at the first character outside the
        // allowed set.
        int i = compiler.getIndex() + prefix.length();
        for (; i < chars.length; i++) {
            final char c = chars[i];

            // [a-zA-Z0-9_]
            if (!((c >= 97 && c <= 122) || (c >= 65 && c <= 90) || (c == '_') || (c >= 48 && c <= 57)))
                break;

            tag.append(c);
        }

        // The loop has no cap, so a run of 20 valid characters is rejected as a whole, not cut
        // down to 16.
        if (tag.length() < 3)
            return null;
        if (tag.length() > 16)
            return null;

        // i - 1 is the index of the last tag character. For "@Bob!" at index 0, the loop stops at
        // i = 4 on '!', giving 3.
        return new MessageTokenResult(i - 1, new TagMessagePiece(tag.toString()));
    }
}
