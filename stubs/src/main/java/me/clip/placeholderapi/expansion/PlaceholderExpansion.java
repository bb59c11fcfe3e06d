// Stands in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion.
package me.clip.placeholderapi.expansion;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.OfflinePlayer;

/**
 * A set of placeholders written %<identifier>_<params>%. register() adds it to the registry kept
 * here, by lower-case identifier.
 */
public abstract class PlaceholderExpansion {
    private static final Map<String, PlaceholderExpansion> REGISTERED = new LinkedHashMap<>();

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean canRegister() {
        return true;
    }

    public boolean persist() {
        return false;
    }

    /** The text for the params after "<identifier>_", or null when not handled. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** False when canRegister() says no; replaces an expansion of the same identifier (e.g. of a plug-in enabled again). */
    public boolean register() {
        if (!canRegister()) return false;
        REGISTERED.put(getIdentifier().toLowerCase(Locale.ROOT), this);
        return true;
    }

    /** The registered expansions by identifier. */
    public static Map<String, PlaceholderExpansion> getRegistered() {
        return Collections.unmodifiableMap(REGISTERED);
    }
}
