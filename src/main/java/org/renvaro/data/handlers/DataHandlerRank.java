/*
 * Writes a Rank's display, claim and permission fields into a section and builds a Rank back from
 * one. This works for a single rank, or for a whole RankMap where each rank sits in a section
 * named by its node. Permissions are saved as normalized namespace strings. On load they are
 * matched only against the StandardKingdomPermission values, and a namespace with no match is
 * dropped without a warning.
 */
package org.renvaro.data.handlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPermission;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.RankMap;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.libs.xseries.XMaterial;

/**
 * Writes and reads ranks. The node is the key of a rank, so it is not written here.
 */
public final class DataHandlerRank {
    private DataHandlerRank() {
    }

    /**
     * Writes nothing for a null rank.
     */
    public static void serializeRank(Rank rank, SectionableDataSetter section) {
        if (rank == null) return;
        section.setString("name", rank.getName());
        section.setString("color", rank.getColor());
        section.setString("symbol", rank.getSymbol());
        section.setString("material", rank.getMaterial() == null ? null : rank.getMaterial().name());
        section.setInt("priority", rank.getPriority());
        section.setInt("maxClaims", rank.getMaxClaims());
        section.setBoolean("promotable", rank.canBePromoted());
        section.get("permissions").setCollection(rank.getPermissions(),
                (setter, permission) -> setter.setString(permission.getNamespace().asNormalizedString()));
    }

    public static Rank deserializeRank(String node, SectionableDataGetter section) {
        String materialName = section.getString("material");
        // matchXMaterial returns an Optional. An unknown material name gives an empty one, which
        // orElse turns into null rather than failing the whole rank.
        XMaterial material = materialName == null ? null : XMaterial.matchXMaterial(materialName).orElse(null);
        Set<KingdomPermission> permissions = section.get("permissions").asCollection(new HashSet<>(), (set, getter) -> {
            KingdomPermission permission = getPermission(Namespace.fromString(getter.asString()));
            if (permission != null) set.add(permission);
        });
        return new Rank(node, section.getString("name"), section.getString("color"), section.getString("symbol"),
                material, section.getInt("priority"), section.getInt("maxClaims"), section.getBoolean("promotable"), permissions);
    }

    /**
     * Compares the namespace with equals against every enum value in turn, once for each stored
     * permission.
     */
    private static KingdomPermission getPermission(Namespace namespace) {
        for (StandardKingdomPermission permission : StandardKingdomPermission.values()) {
            if (permission.getNamespace().equals(namespace)) return permission;
        }
        return null;
    }

    /**
     * Ranks keyed by node.
     */
    static void serializeRanks(RankMap ranks, SectionableDataSetter section) {
        // The node becomes the section name, and deserializeRanks reads that name back as the
        // node. Two ranks with the same node would write into one section.
        for (Rank rank : ranks.getRanks()) serializeRank(rank, section.createSection(rank.getNode()));
    }

    static RankMap deserializeRanks(SectionableDataGetter section) {
        // asMap hands over each section's name as node and its contents as rank. The list collects
        // the ranks in the order they are read and passes them to the RankMap constructor.
        Collection<Rank> ranks = section.asMap(new ArrayList<Rank>(), (list, node, rank) -> list.add(deserializeRank(node.asString(), rank)));
        return new RankMap(ranks);
    }
}
