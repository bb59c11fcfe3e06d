package org.renvaro.constants.player;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.metadata.KingdomsObject;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.events.general.GroupResourcePointConvertEvent;
import org.renvaro.events.general.ranks.PlayerRankChangeContext;
import org.renvaro.events.general.ranks.PlayerRankChangeEvent;
import org.renvaro.events.members.PlayerChangeChatChannelEvent;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.managers.land.KingdomsMap;

/**
 * The plug-in's data of one player: kingdom membership and ranks, claims, chat channel and toggles.
 */
public class KingdomPlayer extends KingdomsObject<UUID> implements Comparable<KingdomPlayer> {
    private final UUID id;
    private UUID kingdomId;
    private String rankNode;
    private String nationRankNode;
    private long joinedAt;
    private final Set<SimpleChunkLocation> claims;
    private String chatChannel;
    private final Set<String> mutedChannels;
    private SupportedLanguage language;
    private SimpleLocation jailCell;
    private double power;
    private long totalDonations;
    private long lastDonationTime;
    private boolean usingMarkers;
    private boolean sneakMode;
    private boolean pvp;
    private boolean spy;
    private boolean admin;
    private boolean autoMap;
    /** Runtime only. */
    private Invasion invasion;

    /**
     * A player with no data yet.
     */
    public KingdomPlayer(UUID id) {
        this(id, null, null, null, 0, new HashSet<>(), null, new HashSet<>(), null, null, 0, 0, 0,
                false, false, false, false, false, false);
    }

    /**
     * Rebuilds a stored player.
     *
     * @param chatChannel the id of the chat channel, or null for the default one
     * @param language    the player's language, or null for the server's default
     */
    public KingdomPlayer(UUID id, UUID kingdomId, String rankNode, String nationRankNode, long joinedAt,
                         Set<SimpleChunkLocation> claims, String chatChannel, Set<String> mutedChannels,
                         SupportedLanguage language, SimpleLocation jailCell, double power, long totalDonations,
                         long lastDonationTime, boolean usingMarkers, boolean sneakMode, boolean pvp, boolean spy,
                         boolean admin, boolean autoMap) {
        this.id = Objects.requireNonNull(id, "Player ID cannot be null");
        this.kingdomId = kingdomId;
        this.rankNode = rankNode;
        this.nationRankNode = nationRankNode;
        this.joinedAt = joinedAt;
        this.claims = Objects.requireNonNull(claims);
        this.chatChannel = chatChannel;
        this.mutedChannels = Objects.requireNonNull(mutedChannels);
        this.language = language;
        this.jailCell = jailCell;
        this.power = power;
        this.totalDonations = totalDonations;
        this.lastDonationTime = lastDonationTime;
        this.usingMarkers = usingMarkers;
        this.sneakMode = sneakMode;
        this.pvp = pvp;
        this.spy = spy;
        this.admin = admin;
        this.autoMap = autoMap;
    }

    /**
     * @return the data of the player, or null for a null player
     */
    public static KingdomPlayer getKingdomPlayer(Player player) {
        return player == null ? null : getKingdomPlayer(player.getUniqueId());
    }

    public static KingdomPlayer getKingdomPlayer(OfflinePlayer player) {
        return getKingdomPlayer(player.getUniqueId());
    }

    /**
     * The data of the player, created (and cached) for a player with none yet.
     */
    public static KingdomPlayer getKingdomPlayer(UUID id) {
        Objects.requireNonNull(id, "Player ID cannot be null");
        var manager = KingdomsDataCenter.get().getKingdomPlayerManager();
        KingdomPlayer kp = manager.getData(id);
        if (kp == null) {
            kp = new KingdomPlayer(id);
            manager.load(kp);
        }
        return kp;
    }

    public UUID getId() {
        return id;
    }

    @Override
    public UUID getDataKey() {
        return id;
    }

    public Player getPlayer() {
        return Bukkit.getPlayer(id);
    }

    public OfflinePlayer getOfflinePlayer() {
        return Bukkit.getOfflinePlayer(id);
    }

    // Kingdom
    public UUID getKingdomId() {
        return kingdomId;
    }

    public Kingdom getKingdom() {
        return kingdomId == null ? null : Kingdom.getKingdom(kingdomId);
    }

    public boolean hasKingdom() {
        return getKingdom() != null;
    }

    public boolean isInSameKingdomAs(KingdomPlayer other) {
        return kingdomId != null && kingdomId.equals(other.kingdomId);
    }

    /**
     * Adds the player to the kingdom with its lowest rank. Fires no event.
     */
    public void joinKingdom(Kingdom kingdom) {
        this.kingdomId = kingdom.getId();
        this.rankNode = kingdom.getRanks().getLowestRank().getNode();
        this.nationRankNode = null;
        this.joinedAt = System.currentTimeMillis();
        kingdom.unsafeGetMembers().add(id);
    }

    /**
     * Clears the player's kingdom, ranks and claims without firing events. The kingdom's member
     * set is left to the caller.
     */
    public void silentlyLeaveKingdom() {
        this.kingdomId = null;
        this.rankNode = null;
        this.nationRankNode = null;
        this.joinedAt = 0;
        this.claims.clear();
    }

    public long getJoinedAt() {
        return joinedAt;
    }

    // Ranks
    public Rank getRank() {
        Kingdom kingdom = getKingdom();
        return kingdom == null || rankNode == null ? null : kingdom.getRanks().get(rankNode);
    }

    public String getRankNode() {
        return rankNode;
    }

    public void unsafeSetRank(String node) {
        this.rankNode = node;
    }

    public Rank getNationRank() {
        Kingdom kingdom = getKingdom();
        Nation nation = kingdom == null ? null : kingdom.getNation();
        if (nation == null) return null;
        // Members given no nation rank (joined kingdoms, the old capital's king) hold the lowest one.
        return nationRankNode == null ? nation.getRanks().getLowestRank() : nation.getRanks().get(nationRankNode);
    }

    public String getNationRankNode() {
        return nationRankNode;
    }

    public void unsafeSetNationalRank(String node) {
        this.nationRankNode = node;
    }

    /**
     * Gives the player the rank the context identifies in its group (the kingdom, or the nation for
     * the national rank). Unless the context ignores checks, nobody is made king this way and a
     * player (not an admin) can only give ranks below their own. An event modifier that cancels
     * the event means the event is not fired.
     *
     * @return the event; cancelled if the change did not happen
     */
    public PlayerRankChangeEvent changeRank(PlayerRankChangeContext context) {
        Group group = context.getGroup();
        boolean national = !(group instanceof Kingdom);
        Rank oldRank = national ? getNationRank() : getRank();
        Rank newRank = context.getNewRank().identify(group, this);
        KingdomPlayer by = context.getByPlayer();

        PlayerRankChangeEvent event = new PlayerRankChangeEvent(newRank, oldRank, group, this, by);
        if (!context.isIgnoreChecks()) {
            Rank byRank = by == null ? null : (national ? by.getNationRank() : by.getRank());
            boolean denied = newRank.isKing()
                    || (by != null && !by.isAdmin() && (byRank == null || !byRank.isHigherThan(newRank)
                    || (oldRank != null && !byRank.isHigherThan(oldRank))));
            if (denied) {
                event.setCancelled(true);
                return event;
            }
        }

        if (context.getEventModifier() != null) context.getEventModifier().accept(event);
        if (event.isCancelled()) {
            event.setCancelled(false);
        } else {
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) return event;
        }

        if (national) nationRankNode = event.getRank().getNode();
        else rankNode = event.getRank().getNode();
        return event;
    }

    public boolean hasPermission(KingdomPermission permission) {
        if (admin) return true;
        Rank rank = getRank();
        return rank != null && rank.hasPermission(permission);
    }

    public boolean hasNationPermission(KingdomPermission permission) {
        if (admin) return true;
        Rank rank = getNationRank();
        return rank != null && rank.hasPermission(permission);
    }

    // Claims and invasions
    /**
     * The chunks this player claimed for their kingdom (mutable).
     */
    public Set<SimpleChunkLocation> getClaims() {
        return claims;
    }

    /**
     * Records chunks the player claimed or unclaimed.
     *
     * @param updateClaims false to leave the player's claim set as it is
     */
    public void processClaims(Set<SimpleChunkLocation> lands, boolean claimed, boolean updateClaims) {
        if (!updateClaims) return;
        if (claimed) claims.addAll(lands);
        else claims.removeAll(lands);
    }

    public Invasion getInvasion() {
        return invasion;
    }

    public void setInvasion(Invasion invasion) {
        this.invasion = invasion;
    }

    public boolean isInvading() {
        return invasion != null;
    }

    public double getPower() {
        return power;
    }

    public void setPower(double power) {
        this.power = power;
    }

    // Resource points
    /**
     * Fires the conversion event of items given to the group; the caller adds the event's amount
     * to the group. The player's donation total counts it unless the event is cancelled.
     */
    public GroupResourcePointConvertEvent donate(Group group, long amount, List<ItemStack> items, List<ItemStack> leftovers) {
        GroupResourcePointConvertEvent event = new GroupResourcePointConvertEvent(group, amount, this, items, leftovers);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            totalDonations += event.getAmount();
            lastDonationTime = System.currentTimeMillis();
        }
        return event;
    }

    public long getTotalDonations() {
        return totalDonations;
    }

    public long getLastDonationTime() {
        return lastDonationTime;
    }

    // Chat
    /**
     * @return the player's channel, or the default channel if theirs no longer exists
     */
    public KingdomsChatChannel getChatChannel() {
        KingdomsChatChannel channel = chatChannel == null ? null : KingdomsChatChannel.getChannels().get(chatChannel);
        return channel == null ? KingdomsChatChannel.getDefaultChannel() : channel;
    }

    /**
     * Changes the channel unless the event is cancelled.
     */
    public PlayerChangeChatChannelEvent setChatChannel(KingdomsChatChannel channel) {
        PlayerChangeChatChannelEvent event = new PlayerChangeChatChannelEvent(this, getChatChannel(), channel);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) this.chatChannel = event.getNewChannel().getId();
        return event;
    }

    /**
     * The data ids of the channels the player muted (mutable).
     */
    public Set<String> getMutedChannels() {
        return mutedChannels;
    }

    /**
     * @return the player's language, or the server's default language
     */
    public SupportedLanguage getLanguage() {
        return language == null ? LanguageManager.getDefaultLanguage() : language;
    }

    public void setLanguage(SupportedLanguage language) {
        this.language = language;
    }

    // Toggles
    /** Admin chat spy: the player sees every channel. */
    public boolean isSpy() {
        return spy;
    }

    public void setSpy(boolean spy) {
        this.spy = spy;
    }

    /** Admin mode: the player bypasses kingdom permissions and protections. */
    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isUsingMarkers() {
        return usingMarkers;
    }

    public void setUsingMarkers(boolean usingMarkers) {
        this.usingMarkers = usingMarkers;
    }

    public boolean isInSneakMode() {
        return sneakMode;
    }

    public void setSneakMode(boolean sneakMode) {
        this.sneakMode = sneakMode;
    }

    public boolean isPvp() {
        return pvp;
    }

    public void setPvp(boolean pvp) {
        this.pvp = pvp;
    }

    /** The map is shown each time the player enters another chunk. */
    public boolean isAutoMap() {
        return autoMap;
    }

    public void setAutoMap(boolean autoMap) {
        this.autoMap = autoMap;
    }

    public KingdomsMap buildMap() {
        return new KingdomsMap(this);
    }

    public SimpleLocation getJailCell() {
        return jailCell;
    }

    public void setJailCell(SimpleLocation jailCell) {
        this.jailCell = jailCell;
    }

    /**
     * Higher kingdom ranks first, then earlier members first.
     */
    @Override
    public int compareTo(KingdomPlayer other) {
        Rank rank = getRank(), otherRank = other.getRank();
        int byRank = Integer.compare(rank == null ? Integer.MAX_VALUE : rank.getPriority(),
                otherRank == null ? Integer.MAX_VALUE : otherRank.getPriority());
        return byRank != 0 ? byRank : Long.compare(joinedAt, other.joinedAt);
    }

    public String getCompressedData() {
        return compressUUID(kingdomId) + compressString(rankNode) + compressString(nationRankNode) + joinedAt
                + compressCollection(claims, SimpleChunkLocation::getCompressedData) + compressString(chatChannel)
                + compressCollection(mutedChannels, c -> c) + (language == null ? "" : language.name())
                + compressString(jailCell == null ? null : jailCell.toString()) + power + totalDonations + lastDonationTime
                + compressBoolean(usingMarkers) + compressBoolean(sneakMode) + compressBoolean(pvp)
                + compressBoolean(spy) + compressBoolean(admin) + compressBoolean(autoMap);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof KingdomPlayer && id.equals(((KingdomPlayer) o).id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "KingdomPlayer[" + id + ", kingdom=" + kingdomId + ']';
    }
}
