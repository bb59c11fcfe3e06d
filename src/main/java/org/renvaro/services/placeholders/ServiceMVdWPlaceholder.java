package org.renvaro.services.placeholders;

import be.maximvdw.placeholderapi.PlaceholderReplaceEvent;
import be.maximvdw.placeholderapi.PlaceholderReplacer;

import org.bukkit.OfflinePlayer;
import org.renvaro.locale.compiler.placeholders.Placeholder;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder;
import org.renvaro.locale.compiler.placeholders.PlaceholderParser;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.services.Service;
import org.renvaro.utils.debugging.KingdomsDebug;

/**
 * Adds events for MVdWPlaceholderAPI
 *
 */
public final class ServiceMVdWPlaceholder implements Service {

    @Override
    public final void enable() {
        // Legend:
        // Player Placeholders: %kingdoms_...
        be.maximvdw.placeholderapi.PlaceholderAPI.registerPlaceholder(Kingdoms.get(), "kingdoms_*", new PlaceholderReplacer() {

            @Override
            public final String onPlaceholderReplace(PlaceholderReplaceEvent event) {
                // The message is passed as a lambda, so the string concatenation is not written
                // out eagerly at the call site.
                KLogger.debug(KingdomsDebug.PLACEHOLDER, () -> "MVdWPlaceholder placeholder requested for " + event.getOfflinePlayer().getName() + " and placeholder " + event.getPlaceholder());
                // Drops the first eight characters, the length of "kingdoms", before parsing. For
                // example "kingdoms_name" reaches the parser as "_name". An unknown placeholder
                // returns null, which leaves the text as it is (as PlaceholderAPI's hook does).
                Placeholder placeholder = PlaceholderParser.parsePlaceholder(event.getPlaceholder().substring(8));
                if (placeholder == null) {
                    KLogger.debug(KingdomsDebug.UNKNOWN$PLACEHOLDER, () -> "Requested null placeholder: " + event.getPlaceholder());
                    return null;
                }
                return placeholder.request(new PlaceholderContextBuilder().withContext(event.getOfflinePlayer())).toString();
            }
        });
    }

    /**
     * Translates an MVdWPlaceholderAPI placeholder
     * 
     * @param player player to translate
     * @param textToTranslate text to translate
     * @return replaced string
     */
    public static String translatePlaceholders(OfflinePlayer player, String textToTranslate) {
        return be.maximvdw.placeholderapi.PlaceholderAPI.replacePlaceholders(player, textToTranslate);
    }
}
