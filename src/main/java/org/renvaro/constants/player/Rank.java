/*
 * Holds one rank's display data (node, name, colour, symbol, icon material), its claim limit, its
 * promotion flag and its permission set. Priority drives every comparison: isKing tests for 0,
 * isHigherThan compares the numbers, and hasPermission lets priority 0 pass before it looks at the
 * set.
 */
package org.renvaro.constants.player;

import java.util.Set;

import org.renvaro.libs.xseries.XMaterial;

/**
 * One rank of a kingdom or nation. A lower priority is a higher rank: priority 0 is the king's.
 */
public class Rank {
    private String node;
    private String name;
    private String color;
    private String symbol;
    private XMaterial material;
    private int priority;
    private int maxClaims;
    private boolean promotable;
    /**
     * The constructor stores the given set as is, and getPermissions returns that same set, so a
     * change made through either one reaches this rank.
     */
    private final Set<KingdomPermission> permissions;

    /**
     * @param maxClaims   the most lands a holder may claim, or a negative number for no limit
     * @param promotable  whether holders of this rank can be promoted to the rank above
     */
    public Rank(String node, String name, String color, String symbol, XMaterial material, int priority, int maxClaims,
                boolean promotable, Set<KingdomPermission> permissions) {
        this.node = node;
        this.name = name;
        this.color = color;
        this.symbol = symbol;
        this.material = material;
        this.priority = priority;
        this.maxClaims = maxClaims;
        this.promotable = promotable;
        this.permissions = permissions;
    }

    public String getNode() {
        return node;
    }

    /**
     * Package-private because RankMap.updateNode calls it only after checking that the new node is
     * free, and then rebuilds its node lookup; a direct call would leave that lookup stale.
     */
    void setNode(String node) {
        this.node = node;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public XMaterial getMaterial() {
        return material;
    }

    public void setMaterial(XMaterial material) {
        this.material = material;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Changes only this field. A RankMap holding this rank keeps its list order, so
     * RankMap.setPriority is what moves a rank and renumbers the others.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getMaxClaims() {
        return maxClaims;
    }

    public void setMaxClaims(int maxClaims) {
        this.maxClaims = maxClaims;
    }

    public boolean canBePromoted() {
        return promotable;
    }

    public void setPromotable(boolean promotable) {
        this.promotable = promotable;
    }

    public Set<KingdomPermission> getPermissions() {
        return permissions;
    }

    /**
     * The king's rank holds every permission.
     */
    public boolean hasPermission(KingdomPermission permission) {
        // Goes by priority, so a rank moved to priority 0 gains every permission even if its set
        // is empty.
        return isKing() || permissions.contains(permission);
    }

    public boolean isKing() {
        return priority == 0;
    }

    public boolean isHigherThan(Rank other) {
        // Strict comparison: priority 1 is higher than 2, and two equal priorities make neither
        // rank higher.
        return priority < other.priority;
    }

    public String toShortString() {
        // For example, node knight at priority 2 gives knight:2; RankMap.toString joins these
        // strings.
        return node + ':' + priority;
    }

    @Override
    public String toString() {
        return "Rank{node=" + node + ", name=" + name + ", priority=" + priority + ", maxClaims=" + maxClaims
                + ", promotable=" + promotable + ", permissions=" + permissions + '}';
    }
}
