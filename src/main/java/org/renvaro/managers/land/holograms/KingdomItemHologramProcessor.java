/*
 * Collects kingdom items from lands, then spawns their holograms for a set of players. Three
 * switches fixed at construction decide world filtering, replacing existing holograms and skipping
 * players who already have them. add pairs each land's chunk location with its turrets and,
 * separately, with its structures. process walks these pairs, narrows the players to the pair's
 * world when asked, and for items whose style hides holograms keeps only the viewers allowed to
 * see them. add must be called before process, and entries stay in place after processing.
 */
package org.renvaro.managers.land.holograms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.Pair;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.utils.internal.Fn;

public final class KingdomItemHologramProcessor {
    /**
     * Each land adds two entries, turrets first and then structures, both keyed by the land's
     * chunk location. Fn.cast adapts the pair's generic type to the list's element type.
     */
    private final ArrayList<Pair<SimpleChunkLocation, Collection<? extends KingdomItem>>> entries = new ArrayList<>(10);
    private final boolean filterByWorld;
    private final boolean removeExisting;
    private final boolean skipExisting;

    /**
     * Creates a new {@link KingdomItemHologramProcessor}
     *
     * @param filterByWorld   whether reference entries' chunk locations should
     *                        match the players'. If all the players and locations
     *                        are in the same world, false is recommended
     * @param removeExisting  whether already existing holograms should be removed before spawning
     *                        the new ones
     * @param skipExisting    whether players that already have an item's holograms
     *                        should be skipped for items with hidden holograms.
     */
    public KingdomItemHologramProcessor(boolean filterByWorld, boolean removeExisting, boolean skipExisting) {
        this.filterByWorld = filterByWorld;
        this.removeExisting = removeExisting;
        this.skipExisting = skipExisting;
    }

    public final void add(Land land) {
        entries.add(Fn.cast(Pair.of(land.getLocation(), land.getTurrets().values())));
        entries.add(Fn.cast(Pair.of(land.getLocation(), land.getStructures().values())));
    }

    public final void process(Collection<? extends Player> players) {
        for (final Pair<SimpleChunkLocation, Collection<? extends KingdomItem>> entry : entries) {

            Collection<? extends Player> targets = players;
            // The player's world name is compared with the world string stored in the chunk
            // location. The check is done once per entry, so all of that entry's items share the
            // same list.
            if (filterByWorld) {
                List<Player> worldPlayers = new ArrayList<>(players.size());
                targets = worldPlayers;

                for (final Player player : players) {
                    final Player worldPlayer;
                    if ((worldPlayer = player).getWorld().getName().equals(entry.getKey().getWorld())) {
                        worldPlayers.add(worldPlayer);
                    }
                }
            }

            for (final KingdomItem item : entry.getValue()) {
                if (removeExisting) {
                    // With removal on, items whose style sets dont-update-holograms are skipped
                    // entirely, so their holograms are neither removed nor spawned again.
                    if (item.getStyle().getOption("dont-update-holograms").getBoolean()) continue;
                    item.removeHolograms();
                }

                final Kingdom kingdom = item.getLand().getKingdom();
                Collection<? extends Player> recipients = targets;
                // Hidden holograms go only to players who are admins, who have the see-others
                // permission, or whose kingdom has the SHOW_HOLOGRAMS relation attribute toward
                // the item's kingdom.
                if (item.getStyle().hideHolograms()) {
                    Kingdom itemKingdom = kingdom;
                    KingdomItem itemRef = item;
                    Collection<? extends Player> candidates = recipients;
                    KingdomItemHologramProcessor processor = this;
                    ArrayList<Player> visible = new ArrayList<>(candidates.size());
                    for (Player player : candidates) {
                        // With skipExisting set, players already present in the item's hologram
                        // map, keyed by entity id, are left out.
                        if (processor.skipExisting && itemRef.getHolograms().containsKey(player.getEntityId())) continue;

                        KingdomPlayer kingdomPlayer;
                        Kingdom viewerKingdom = (kingdomPlayer = KingdomPlayer.getKingdomPlayer(player)).getKingdom();
                        if (kingdomPlayer.isAdmin() ||
                                KingdomsPluginPermission.SEE_OTHERS_HOLOGRAMS.hasPermission(player, false) ||
                                StandardRelationAttribute.SHOW_HOLOGRAMS.hasAttribute(viewerKingdom, itemKingdom)) {
                            visible.add(player);
                        }
                    }
                    recipients = visible;
                }

                // recipients is the whole target list unless the style hides holograms.
                item.spawnHolograms(kingdom, recipients);
            }
        }
    }
}
