// Stands in for MVdWPlaceholderAPI's be.maximvdw.placeholderapi.PlaceholderReplaceEvent.
package be.maximvdw.placeholderapi;

import org.bukkit.OfflinePlayer;

/** One placeholder (without braces) asked for one player. */
public class PlaceholderReplaceEvent {
    private final OfflinePlayer offlinePlayer;
    private final String placeholder;

    public PlaceholderReplaceEvent(OfflinePlayer offlinePlayer, String placeholder) {
        this.offlinePlayer = offlinePlayer;
        this.placeholder = placeholder;
    }

    public OfflinePlayer getOfflinePlayer() {
        return offlinePlayer;
    }

    public String getPlaceholder() {
        return placeholder;
    }
}
