/*
 * Exposes the plugin's placeholders to PlaceholderAPI under the identifier "kingdoms", for both
 * single-player and relational requests. Both request callbacks pass into requestPlaceholder,
 * which parses the identifier, fills a MessageBuilder with the player as context and the focus as
 * the other party, and turns the result into text. enable registers the expansion, and persist
 * returning true keeps it registered when PlaceholderAPI reloads.
 */
package org.renvaro.services.placeholders;

import java.util.Objects;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.compiler.placeholders.Placeholder;
import org.renvaro.locale.compiler.placeholders.PlaceholderParser;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.KLogger;
import org.renvaro.services.Service;
import org.renvaro.utils.debugging.KingdomsDebug;

public final class ServicePlaceholderAPI extends PlaceholderExpansion implements Relational, Service {

    @Override
    public final boolean canRegister() {
        return true;
    }

    @Override
    public final boolean persist() {
        return true;
    }

    @Override
    public final @NonNull String getIdentifier() {
        return "kingdoms";
    }

    @Override
    public final @NonNull String getAuthor() {
        return "Example Author";
    }

    @Override
    public final @NonNull String getVersion() {
        return "10.0.0";
    }

    @Override
    public final String onRequest(OfflinePlayer player, @NonNull String identifier) {
        // A plain request has no second player, so the focus passed on is null.
        return requestPlaceholder(player, null, identifier);
    }

    private static String requestPlaceholder(OfflinePlayer player, Player focus, String identifier) {
        final Placeholder placeholder;
        // An unknown identifier returns null, which PlaceholderAPI takes as no replacement, so the
        // text is left untouched.
        if ((placeholder = PlaceholderParser.parsePlaceholder(identifier)) == null) {
            KLogger.debug(KingdomsDebug.UNKNOWN$PLACEHOLDER, () -> "Requested null placeholder: " + identifier);
            return null;
        }

        MessageBuilder builder = new MessageBuilder().withContext(player).other(focus);
        Object param = placeholder.request(builder);
        // Results that are still message objects or messengers are finished here with the same
        // builder, so they see the same player and focus; any other value is passed through
        // unchanged.
        if (param instanceof MessageObjectBuilder) param = ((MessageObjectBuilder) param).build(builder);
        else if (param instanceof Messenger) param = ((Messenger) param).parse(builder);

        // Objects.toString turns a null result into the text "null" rather than leaving the
        // placeholder unreplaced.
        return Objects.toString(param);
    }

    @Override
    public final void enable() {
        // Nothing is answered until this runs.
        this.register();
    }

    @Override
    public final String onPlaceholderRequest(Player player, Player focus, String params) {
        return requestPlaceholder(player, focus, params);
    }
}
