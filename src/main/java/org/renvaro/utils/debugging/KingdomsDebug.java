package org.renvaro.utils.debugging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The debug channels. In a constant's name '_' separates namespace levels and '$' stands for a
 * dash, so CHAMPION_UNKNOWN$TYPES is the namespace "champion/unknown-types".
 */
public enum KingdomsDebug implements DebugNS {
    CHAMPION_SPAWN,
    CHAMPION_UNKNOWN$TYPES,
    CHAT,
    CHUNK$SNAPSHOT,
    COMMAND_TOP,
    DOWNLOAD,
    HACK,
    LAND$VISUALIZERS,
    PLACEHOLDER,
    STRUCTURE_BREAK,
    UNKNOWN$PLACEHOLDER;

    private final String namespace;

    KingdomsDebug() {
        this.namespace = name().toLowerCase(Locale.ENGLISH).replace('_', '/').replace('$', '-');
    }

    @Override
    public String namespace() {
        return namespace;
    }

    /**
     * Lookup of every channel by its upper-cased constant name and upper-cased namespace.
     */
    public static final class Data {
        public static final Map<String, DebugNS> NAMES;

        static {
            Map<String, DebugNS> names = new HashMap<>();
            for (KingdomsDebug debug : values()) {
                names.put(debug.name(), debug);
                names.put(debug.namespace.toUpperCase(Locale.ENGLISH), debug);
            }
            NAMES = Collections.unmodifiableMap(names);
        }

        private Data() {
        }
    }
}
