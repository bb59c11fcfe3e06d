// Stands in for PlaceholderAPI's me.clip.placeholderapi.expansion.Relational.
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

/** An expansion with placeholders about two players, written %rel_<identifier>_<params>%. */
public interface Relational {
    String onPlaceholderRequest(Player one, Player two, String identifier);
}
