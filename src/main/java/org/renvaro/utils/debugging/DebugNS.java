/*
 * Resolves a namespace from the name upper-cased in the English locale, via
 * KingdomsDebug.Data.NAMES.
 */
package org.renvaro.utils.debugging;

import java.util.Locale;

public interface DebugNS {
    String namespace();
    static DebugNS fromString(String name) {
        return KingdomsDebug.Data.NAMES.get(name.toUpperCase(Locale.ENGLISH));
    }
}
