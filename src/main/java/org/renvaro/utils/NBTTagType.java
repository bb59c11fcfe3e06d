package org.renvaro.utils;

import java.util.Locale;

/**
 * Tag types that a config "nbt" entry may name in its "type" key.
 */
public enum NBTTagType {
    STRING, BYTE, SHORT, INT, FLOAT, LONG, DOUBLE, BYTE_ARRAY, INT_ARRAY, VOID, COMPOUND;

    /**
     * Case-insensitive; spaces and dashes count as underscores ("byte-array" is BYTE_ARRAY).
     * Returns null for an unknown name.
     */
    public static NBTTagType fromName(String name) {
        String normalized = name.trim().toUpperCase(Locale.ENGLISH).replace('-', '_').replace(' ', '_');
        for (NBTTagType type : values()) {
            if (type.name().equals(normalized)) return type;
        }
        return null;
    }
}
