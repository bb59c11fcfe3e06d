// Stands in for MVdWPlaceholderAPI's be.maximvdw.placeholderapi.PlaceholderAPI.
package be.maximvdw.placeholderapi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

/**
 * Placeholders written as {name} in text. A registered name ending in * matches every placeholder
 * that starts with the part before it.
 */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}\\s]+)}");
    private static final Map<String, PlaceholderReplacer> REPLACERS = new LinkedHashMap<>();

    private PlaceholderAPI() {
    }

    /** Replaces a replacer of the same name (e.g. of a plug-in enabled again). */
    public static boolean registerPlaceholder(Plugin plugin, String placeholder, PlaceholderReplacer replacer) {
        REPLACERS.put(placeholder.toLowerCase(), replacer);
        return true;
    }

    /** Replaces each {placeholder} that a replacer answers with non-null text; others stay as they are. */
    public static String replacePlaceholders(OfflinePlayer player, String text) {
        if (text == null) return null;
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value = null;
            PlaceholderReplacer replacer = find(name.toLowerCase());
            if (replacer != null) value = replacer.onPlaceholderReplace(new PlaceholderReplaceEvent(player, name));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static PlaceholderReplacer find(String name) {
        PlaceholderReplacer exact = REPLACERS.get(name);
        if (exact != null) return exact;
        for (Map.Entry<String, PlaceholderReplacer> entry : REPLACERS.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("*") && name.startsWith(key.substring(0, key.length() - 1))) return entry.getValue();
        }
        return null;
    }
}
