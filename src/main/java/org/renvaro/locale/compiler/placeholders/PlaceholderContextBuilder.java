/*
 * Collects the values for one message and answers placeholder lookups. processPlaceholder returns
 * a stored name first; only for names starting with "kingdoms_" does it parse the name and ask the
 * resulting Placeholder, which reads back through getKingdom, getNation and their "other" forms.
 * Kingdom and nation are derived anew on each call from the group and player fields, so a group
 * set as context takes precedence over the player. The setters overwrite the field and return this
 * for chaining.
 */
package org.renvaro.locale.compiler.placeholders;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * Named placeholder values plus the objects that %kingdoms_...% placeholders are read from: the
 * context (a player or a group) and the "other" side of relational placeholders.
 */
public class PlaceholderContextBuilder implements PlaceholderContextProvider {
    /**
     * Keys are matched exactly. A name stored with a null value still counts as present, so it
     * returns null and never reaches the parser.
     */
    protected Map<String, Object> placeholders = new HashMap<>();
    protected OfflinePlayer player;
    protected Group group;
    protected OfflinePlayer otherPlayer;
    protected Group otherGroup;

    public PlaceholderContextBuilder withContext(OfflinePlayer player) {
        this.player = player;
        return this;
    }

    public PlaceholderContextBuilder withContext(Group group) {
        this.group = group;
        return this;
    }

    public PlaceholderContextBuilder other(OfflinePlayer player) {
        this.otherPlayer = player;
        return this;
    }

    public PlaceholderContextBuilder other(Group group) {
        this.otherGroup = group;
        return this;
    }

    /**
     * Replaces any value already stored under the same name.
     */
    public PlaceholderContextBuilder raw(String name, Object value) {
        placeholders.put(name, value);
        return this;
    }

    /**
     * Name/value pairs, e.g. placeholders("x", 1, "z", 2).
     */
    public PlaceholderContextBuilder placeholders(Object... pairs) {
        // An odd number of arguments throws IllegalArgumentException before anything is added.
        placeholders.putAll(PlaceholderParser.serializeVariablesIntoContext(pairs));
        return this;
    }

    public Map<String, Object> getPlaceholders() {
        return placeholders;
    }

    /**
     * Copies the placeholders and, where this one has none, the context objects of the other
     * builder.
     */
    protected void copyFrom(PlaceholderContextBuilder other) {
        // Values from the other builder overwrite same-named ones here, while the context objects
        // keep this builder's and only fill gaps.
        placeholders.putAll(other.placeholders);
        if (player == null) player = other.player;
        if (group == null) group = other.group;
        if (otherPlayer == null) otherPlayer = other.otherPlayer;
        if (otherGroup == null) otherGroup = other.otherGroup;
    }

    public OfflinePlayer getPlayer() {
        return player;
    }

    public OfflinePlayer getOtherPlayer() {
        return otherPlayer;
    }

    /**
     * The kingdom of the context: the kingdom given, the capital of a nation given, or the
     * context player's kingdom.
     */
    public Kingdom getKingdom() {
        return kingdomOf(group, player);
    }

    public Kingdom getOtherKingdom() {
        return kingdomOf(otherGroup, otherPlayer);
    }

    public Nation getNation() {
        return nationOf(group, player);
    }

    public Nation getOtherNation() {
        return nationOf(otherGroup, otherPlayer);
    }

    /**
     * Order of precedence: a Kingdom group, then a Nation's capital, then the player's kingdom. A
     * group of any other type falls through to the player, and with no player the result is null.
     */
    private static Kingdom kingdomOf(Group group, OfflinePlayer player) {
        if (group instanceof Kingdom) return (Kingdom) group;
        if (group instanceof Nation) return ((Nation) group).getCapital();
        if (player == null) return null;
        return KingdomPlayer.getKingdomPlayer(player).getKingdom();
    }

    /**
     * A Nation group is returned itself; otherwise the nation is that of the kingdom derived
     * above, so a player's nation is found through the player's kingdom.
     */
    private static Nation nationOf(Group group, OfflinePlayer player) {
        if (group instanceof Nation) return (Nation) group;
        Kingdom kingdom = kingdomOf(group, player);
        return kingdom == null ? null : kingdom.getNation();
    }

    @Override
    public Object processPlaceholder(String placeholder) {
        if (placeholders.containsKey(placeholder)) return placeholders.get(placeholder);
        // The parser also accepts names without the prefix, but here only prefixed names reach it;
        // any other unknown name gives null.
        if (!placeholder.startsWith(PlaceholderParser.PREFIX)) return null;
        Placeholder parsed = PlaceholderParser.parsePlaceholder(placeholder);
        // An unknown kingdoms name gives null, while a known one whose source is missing gives
        // NONE through Placeholder.request.
        return parsed == null ? null : parsed.request(this);
    }
}
