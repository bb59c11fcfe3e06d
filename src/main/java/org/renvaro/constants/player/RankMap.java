package org.renvaro.constants.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.renvaro.libs.xseries.XMaterial;

import static org.renvaro.constants.player.StandardKingdomPermission.*;

/**
 * The ranks of one group, looked up by node or by priority. Priorities run from 0 (the king's
 * rank) to size - 1 (the rank new members get).
 */
public class RankMap {
    private final Map<String, Rank> nodes = new LinkedHashMap<>();
    private final List<Rank> priorities = new ArrayList<>();

    /**
     * @param ranks the ranks in any order; they are sorted by priority (a stored priority out of
     *              its place stays for /k admin fsck to find and renumber)
     */
    public RankMap(Collection<Rank> ranks) {
        for (Rank rank : ranks) {
            if (nodes.put(rank.getNode(), rank) != null)
                throw new IllegalArgumentException("Duplicate rank node: " + rank.getNode());
            priorities.add(rank);
        }
        if (priorities.isEmpty()) throw new IllegalArgumentException("A group needs at least one rank");
        priorities.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
    }

    /**
     * The ranks of a new group: king, duke, knight and member.
     */
    public static RankMap defaults() {
        Set<KingdomPermission> knight = perms(BUILD, BUILD_OWNED, CLAIM, INTERACT, INVADE, INVITE, USE,
                NEXUS_BUILD, STRUCTURES, TURRETS, VIEW_LOGS, BROADCAST);
        Set<KingdomPermission> duke = new HashSet<>(knight);
        duke.addAll(perms(KICK, JAIL, LORE, MANAGE_RANKS, NEXUS, NEXUS_CHEST, UPGRADE, WITHDRAW, INVSEE, SETTINGS));
        return new RankMap(Arrays.asList(
                new Rank("king", "King", "&6", "♔", material("GOLDEN_HELMET"), 0, -1, false, new HashSet<>(EnumSet.allOf(StandardKingdomPermission.class))),
                new Rank("duke", "Duke", "&b", "♕", material("DIAMOND_HELMET"), 1, -1, false, duke),
                new Rank("knight", "Knight", "&7", "♖", material("IRON_HELMET"), 2, 20, true, knight),
                new Rank("member", "Member", "&f", "♙", material("LEATHER_HELMET"), 3, 5, true, perms(BUILD_OWNED, CLAIM, INTERACT, USE, NEXUS_BUILD))
        ));
    }

    private static Set<KingdomPermission> perms(KingdomPermission... permissions) {
        return new HashSet<>(Arrays.asList(permissions));
    }

    private static XMaterial material(String name) {
        return XMaterial.matchXMaterial(name).orElse(XMaterial.PLAYER_HEAD);
    }

    public Rank get(String node) {
        return nodes.get(node);
    }

    /**
     * @return the rank with this priority, or null if there is none
     */
    public Rank get(int priority) {
        if (priority < 0 || priority >= priorities.size()) return null;
        return priorities.get(priority);
    }

    public Rank getHighestRank() {
        return priorities.get(0);
    }

    /**
     * The rank new members get.
     */
    public Rank getLowestRank() {
        return priorities.get(priorities.size() - 1);
    }

    public boolean isMemberRank(Rank rank) {
        return getLowestRank() == rank;
    }

    public int getSize() {
        return priorities.size();
    }

    /**
     * The ranks from the highest to the lowest.
     */
    public List<Rank> getRanks() {
        return priorities;
    }

    /**
     * Moves a rank to another priority; the ranks between shift by one.
     */
    public void setPriority(Rank rank, int priority) {
        priorities.remove(rank);
        priorities.add(priority, rank);
        for (int i = 0; i < priorities.size(); i++) priorities.get(i).setPriority(i);
    }

    /**
     * Renames the node of a rank.
     *
     * @throws IllegalArgumentException if there is no rank with the old node or the new one is taken
     */
    public void updateNode(String from, String to) {
        Objects.requireNonNull(to, "Rank node cannot be null");
        if (nodes.containsKey(to)) throw new IllegalArgumentException("A rank with the node '" + to + "' already exists");
        Rank rank = nodes.remove(from);
        if (rank == null) throw new IllegalArgumentException("No rank with the node '" + from + '\'');
        rank.setNode(to);
        // Re-inserting at the end would change the iteration order, so the map is rebuilt in priority order.
        nodes.clear();
        for (Rank r : priorities) nodes.put(r.getNode(), r);
    }

    @Override
    public String toString() {
        return priorities.stream().map(Rank::toShortString).collect(Collectors.joining(", ", "[", "]"));
    }
}
