/*
 * Maps a legacy chat colour to an AWT Color by matching the constant's name against sixteen colour
 * names; every other constant, such as a format code, falls through to null.
 */
package org.renvaro.utils;

import java.awt.Color;

import org.bukkit.ChatColor;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * The RGB value the game client shows for each legacy colour code. A format code (bold,
     * reset, ...) has no colour and gives null.
     */
    public static Color legacyColorToAwt(ChatColor color) {
        // Matching on name() means a null colour fails here with a NullPointerException rather
        // than returning null.
        switch (color.name()) {
            // Each call builds a new Color, so two calls for the same code give equal but distinct
            // objects.
            case "BLACK": return new Color(0x000000);
            case "DARK_BLUE": return new Color(0x0000AA);
            case "DARK_GREEN": return new Color(0x00AA00);
            case "DARK_AQUA": return new Color(0x00AAAA);
            case "DARK_RED": return new Color(0xAA0000);
            case "DARK_PURPLE": return new Color(0xAA00AA);
            case "GOLD": return new Color(0xFFAA00);
            case "GRAY": return new Color(0xAAAAAA);
            case "DARK_GRAY": return new Color(0x555555);
            case "BLUE": return new Color(0x5555FF);
            case "GREEN": return new Color(0x55FF55);
            case "AQUA": return new Color(0x55FFFF);
            case "RED": return new Color(0xFF5555);
            case "LIGHT_PURPLE": return new Color(0xFF55FF);
            case "YELLOW": return new Color(0xFFFF55);
            case "WHITE": return new Color(0xFFFFFF);
            // Callers must handle null, which every format code returns.
            default: return null;
        }
    }
}
