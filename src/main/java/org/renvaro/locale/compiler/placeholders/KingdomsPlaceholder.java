/*
 * Pairs each placeholder with a getter that reads the player, kingdom or nation of a
 * PlaceholderContextBuilder. request() builds a Context from either the main or the "other"
 * objects of the builder. It returns null when the object the constant's Target needs is missing,
 * and otherwise applies the getter. SERVER constants need no context object.
 */
package org.renvaro.locale.compiler.placeholders;

import java.util.Locale;
import java.util.function.Function;

import org.bukkit.OfflinePlayer;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.managers.Masswar;

/**
 * The %kingdoms_...% placeholders read from the context objects of a message. The name of each
 * is its constant in lower case, e.g. KINGDOM_NAME is %kingdoms_kingdom_name%.
 */
enum KingdomsPlaceholder {
    PLAYER(Target.PLAYER, c -> c.player.getName()),
    RANK(Target.PLAYER, c -> {
        // A player without a rank gives null instead of failing.
        Rank rank = c.kingdomPlayer().getRank();
        return rank == null ? null : rank.getName();
    }),
    /**
     * Goes through the KingdomPlayer lookup. Only the OfflinePlayer itself is checked for null
     * beforehand.
     */
    POWER(Target.PLAYER, c -> c.kingdomPlayer().getPower()),
    KINGDOM_NAME(Target.KINGDOM, c -> c.kingdom.getName()),
    KINGDOM_FLAG(Target.KINGDOM, c -> c.kingdom.getFlag()),
    /**
     * Written as #rrggbb without alpha. For example, RGB 255, 136, 0 gives "#ff8800".
     */
    KINGDOM_COLOR(Target.KINGDOM, c -> c.kingdom.getColor() == null ? null
            : String.format("#%06x", c.kingdom.getColor().getRGB() & 0xFFFFFF)),
    KINGDOM_LORE(Target.KINGDOM, c -> c.kingdom.getLore()),
    TAG(Target.KINGDOM, c -> c.kingdom.getTag()),
    KING(Target.KINGDOM, c -> c.kingdom.getKing().getOfflinePlayer().getName()),
    MEMBERS(Target.KINGDOM, c -> c.kingdom.getMembers().size()),
    ONLINE_MEMBERS(Target.KINGDOM, c -> c.kingdom.getOnlineMembers().size()),
    MAX_MEMBERS(Target.KINGDOM, c -> c.kingdom.getMaxMembers()),
    CLAIMS(Target.KINGDOM, c -> c.kingdom.getLandLocations().size()),
    MAX_CLAIMS(Target.KINGDOM, c -> c.kingdom.getMaxClaims()),
    RESOURCE_POINTS(Target.KINGDOM, c -> c.kingdom.getResourcePoints()),
    BANK(Target.KINGDOM, c -> c.kingdom.getBank()),
    MIGHT(Target.KINGDOM, c -> c.kingdom.getMight()),
    PACIFIST(Target.KINGDOM, c -> c.kingdom.isPacifist()),
    SHIELD_TIME_LEFT(Target.KINGDOM, c -> c.kingdom.getShieldTimeLeft()),
    SINCE(Target.KINGDOM, c -> c.kingdom.getSince()),
    NATION_NAME(Target.NATION, c -> c.nation.getName()),
    NATION_TAG(Target.NATION, c -> c.nation.getTag()),
    NATION_CAPITAL(Target.NATION, c -> c.nation.getCapital().getName()),
    NATION_KINGDOMS(Target.NATION, c -> c.nation.getKingdoms().size()),
    NATION_RESOURCE_POINTS(Target.NATION, c -> c.nation.getResourcePoints()),
    NATION_BANK(Target.NATION, c -> c.nation.getBank()),
    MASSWAR_IS_RUNNING(Target.SERVER, c -> Masswar.getInstance().isRunning()),
    /**
     * Relational: how the context kingdom stands with the other kingdom.
     */
    RELATION(Target.KINGDOM, c -> c.kingdom.getRelationWith(c.otherKingdom).getName());

    private final Target target;
    private final Function<Context, Object> getter;
    /**
     * Set per constant, e.g. NATION_BANK becomes "nation_bank". Locale.ENGLISH keeps the
     * lower-casing independent of the default locale.
     */
    private final String placeholderName = name().toLowerCase(Locale.ENGLISH);

    KingdomsPlaceholder(Target target, Function<Context, Object> getter) {
        this.target = target;
        this.getter = getter;
    }

    String getPlaceholderName() {
        return placeholderName;
    }

    /**
     * Null when the object this placeholder is read from is missing (e.g. a player without a
     * kingdom).
     */
    Object request(PlaceholderContextBuilder builder, boolean other) {
        Context context = new Context(builder, other);
        // SERVER has no case, so it always reaches the getter.
        switch (target) {
            case PLAYER: if (context.player == null) return null; break;
            case KINGDOM: if (context.kingdom == null) return null; break;
            case NATION: if (context.nation == null) return null; break;
        }
        return getter.apply(context);
    }

    private enum Target {SERVER, PLAYER, KINGDOM, NATION}

    private static final class Context {
        final OfflinePlayer player;
        final Kingdom kingdom;
        final Nation nation;
        final Kingdom otherKingdom;

        Context(PlaceholderContextBuilder builder, boolean other) {
            // With other set, the roles swap: the other player, kingdom and nation become the main
            // ones, and otherKingdom points back to the builder's main kingdom. RELATION read for
            // the other side therefore gives the other kingdom's relation with the main one.
            this.player = other ? builder.getOtherPlayer() : builder.getPlayer();
            this.kingdom = other ? builder.getOtherKingdom() : builder.getKingdom();
            this.nation = other ? builder.getOtherNation() : builder.getNation();
            this.otherKingdom = other ? builder.getKingdom() : builder.getOtherKingdom();
        }

        KingdomPlayer kingdomPlayer() {
            // Resolves the plugin's player data from the OfflinePlayer on each call.
            return KingdomPlayer.getKingdomPlayer(player);
        }
    }
}
