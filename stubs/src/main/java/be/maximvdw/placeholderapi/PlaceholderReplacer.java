// Stands in for MVdWPlaceholderAPI's be.maximvdw.placeholderapi.PlaceholderReplacer.
package be.maximvdw.placeholderapi;

/** Gives the text of a registered placeholder. */
public interface PlaceholderReplacer {
    String onPlaceholderReplace(PlaceholderReplaceEvent event);
}
