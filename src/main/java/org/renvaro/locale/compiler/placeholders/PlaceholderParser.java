/*
 * Turns placeholder identifiers into Placeholder objects by removing, in this order, a prefix, an
 * "other_" flag and a modifier word, then looking the remaining name up in a table filled once
 * from KingdomsPlaceholder.values(). It also turns flat name/value argument arrays into maps for
 * the context builders.
 */
package org.renvaro.locale.compiler.placeholders;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PlaceholderParser {
    public static final String PREFIX = "kingdoms_";
    /**
     * Filled in values() order, so if two constants share a name, the later one wins.
     */
    private static final Map<String, KingdomsPlaceholder> PLACEHOLDERS = new HashMap<>();

    static {
        for (KingdomsPlaceholder placeholder : KingdomsPlaceholder.values())
            PLACEHOLDERS.put(placeholder.getPlaceholderName(), placeholder);
    }

    private PlaceholderParser() {
    }

    /**
     * Name/value pairs to a map, e.g. ("x", 1, "z", 2).
     */
    public static Map<String, Object> serializeVariablesIntoContext(Object... pairs) {
        if (pairs.length % 2 != 0)
            throw new IllegalArgumentException("Placeholders must be given as name/value pairs: " + java.util.Arrays.toString(pairs));
        Map<String, Object> map = new HashMap<>(pairs.length);
        // Names go through String.valueOf, so a non-text name becomes its text; a repeated name
        // keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) map.put(String.valueOf(pairs[i]), pairs[i + 1]);
        return map;
    }

    /**
     * Takes "kingdoms_name", "_name" (after a plug-in removed "kingdoms") or "name". Returns null
     * for an unknown placeholder.
     */
    public static Placeholder parsePlaceholder(String identifier) {
        // Lower-casing with ENGLISH makes matching case-insensitive and independent of the
        // server's locale.
        String name = identifier.toLowerCase(Locale.ENGLISH);
        if (name.startsWith(PREFIX)) name = name.substring(PREFIX.length());
        else if (name.startsWith("_")) name = name.substring(1);

        boolean other = false;
        if (name.startsWith("other_")) {
            other = true;
            name = name.substring("other_".length());
        }

        Placeholder.Modifier modifier = null;
        int separator = name.indexOf('_');
        // Requiring a position above zero keeps a leading underscore from being read as an empty
        // modifier word. Because "other_" is checked first, "kingdoms_other_fancy_x" gives other,
        // FANCY and name "x", while "fancy_other_x" keeps "other_x" as the name.
        if (separator > 0) {
            for (Placeholder.Modifier m : Placeholder.Modifier.values()) {
                // When the first word matches no modifier, the name stays whole, so names that
                // contain underscores still resolve.
                if (name.substring(0, separator).equals(m.name().toLowerCase(Locale.ENGLISH))) {
                    modifier = m;
                    name = name.substring(separator + 1);
                    break;
                }
            }
        }

        KingdomsPlaceholder placeholder = PLACEHOLDERS.get(name);
        return placeholder == null ? null : new Placeholder(placeholder, other, modifier);
    }
}
