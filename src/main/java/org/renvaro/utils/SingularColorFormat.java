/*
 * Reads one colour and a set of text decorations from a colour-code string by compiling it and
 * looking only at its colour pieces.
 */
package org.renvaro.utils;

import java.awt.Color;

import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageCompilerSettings;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.MessagePiece;

public final class SingularColorFormat {
    public Color color;
    public boolean bold;
    public boolean italic;
    public boolean underlined;
    public boolean strikethrough;
    public boolean obfuscated;

    public final SingularColorFormat from(String color) {
        MessageObject object = MessageCompiler.compile(color, new MessageCompilerSettings(false, true, true, false, false, null));
        for (MessagePiece piece : object.getPieces()) {
            // Text and other non-colour pieces are skipped.
            if (!(piece instanceof MessagePiece.Color)) continue;

            if (piece instanceof MessagePiece.SimpleColor) {
                MessagePiece.SimpleColor simple = (MessagePiece.SimpleColor) piece;
                // Formatting codes only switch their flag on; any other legacy code replaces the
                // colour. Flags accumulate while the colour is overwritten, so red, then bold,
                // then a hex colour ends with the hex colour and bold set.
                switch (simple.getColor()) {
                    case BOLD: this.bold = true; break;
                    case ITALIC: this.italic = true; break;
                    case UNDERLINE: this.underlined = true; break;
                    case STRIKETHROUGH: this.strikethrough = true; break;
                    case MAGIC: this.obfuscated = true; break;
                    default: this.color = ColorUtils.legacyColorToAwt(simple.getColor()); break;
                }
            } else if (piece instanceof MessagePiece.HexColor) {
                this.color = ((MessagePiece.HexColor) piece).getColor();
            }
        }

        // Returning this allows chaining; fields set by an earlier call to from are not reset.
        return this;
    }
}
