package org.renvaro.utils;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.GroupRelationshipChangeEvent;
import org.renvaro.utils.config.ConfigSection;

/**
 * Checks and steps of changing the relation between two nations.
 */
public final class RelationUtil {
    private RelationUtil() {
    }

    /**
     * The configured limit of relations of this kind ("relations.limits.&lt;relation&gt;" in the
     * main config) when the nation already has that many, else 0. A missing or non-positive
     * limit means no limit.
     */
    public static int maxRelationsExceeded(Nation nation, KingdomRelation relation) {
        ConfigSection limits = KingdomsConfig.MAIN.getConfig().getSection("relations", "limits");
        if (limits == null) return 0;
        int max = limits.getInt(relation.name().toLowerCase(Locale.ENGLISH));
        if (max <= 0) return 0;

        long current = nation.getRelations().values().stream().filter(r -> r == relation).count();
        return current >= max ? max : 0;
    }

    /**
     * Fires the change event for the relation of "from" towards "to". Returns true when a
     * listener cancelled it, so the caller stops.
     */
    public static boolean event(KingdomPlayer player, Nation from, Nation to, KingdomRelation relation) {
        GroupRelationshipChangeEvent event = new GroupRelationshipChangeEvent(player, from, to, relation);
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    /**
     * Makes the relation mutual and settles the requests between the two: both hold it towards
     * each other (neutral is the default and is stored as no entry), and pending requests in
     * either direction are dropped.
     */
    public static void eachOther(Nation first, Nation second, KingdomRelation relation) {
        if (relation == KingdomRelation.NEUTRAL) {
            first.getRelations().remove(second.getId());
            second.getRelations().remove(first.getId());
        } else {
            first.getRelations().put(second.getId(), relation);
            second.getRelations().put(first.getId(), relation);
        }
        first.getRelationshipRequests().remove(second.getId());
        second.getRelationshipRequests().remove(first.getId());
    }
}
