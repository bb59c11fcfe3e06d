// Stands in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderAPI (what other plug-ins call to fill in placeholders).
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Fills in %identifier_params% (and %rel_identifier_params% between two players) from the registered expansions. */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%(rel_)?([^%_\\s]+)_([^%\\s]+)%");

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        return replace(player, null, text, false);
    }

    public static String setRelationalPlaceholders(Player one, Player two, String text) {
        return replace(one, two, text, true);
    }

    /** A placeholder no expansion answers (null) stays as it is. */
    private static String replace(OfflinePlayer player, Player two, String text, boolean relational) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = null;
            PlaceholderExpansion expansion = PlaceholderExpansion.getRegistered().get(matcher.group(2).toLowerCase(Locale.ROOT));
            if (expansion != null && relational == (matcher.group(1) != null)) {
                if (!relational) value = expansion.onRequest(player, matcher.group(3));
                else if (expansion instanceof Relational rel) value = rel.onPlaceholderRequest((Player) player, two, matcher.group(3));
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        return matcher.appendTail(result).toString();
    }
}
