package org.renvaro.constants.group;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.renvaro.constants.group.model.BookChapter;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.misc.LogNexusMove;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.KingdomRelationshipRequest;
import org.renvaro.constants.group.model.relationships.RelationAttribute;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.metadata.KingdomsObject;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.RankMap;
import org.renvaro.events.general.GroupDisband;
import org.renvaro.events.general.GroupFlagChangeEvent;
import org.renvaro.events.general.GroupHiddenStateChangeEvent;
import org.renvaro.events.general.GroupRenameEvent;
import org.renvaro.events.general.GroupTagRenameEvent;
import org.renvaro.events.items.KingdomItemPlaceContext;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.events.lands.NexusMoveEvent;

/**
 * What kingdoms and nations share: members, ranks, relations, bank, resource points, home, nexus,
 * shield and audit logs. For a kingdom the members are player ids; for a nation they are the ids of
 * its member kingdoms and the owner is the capital kingdom.
 */
public abstract class Group extends KingdomsObject<UUID> {
    protected final UUID id;
    protected String name;
    protected UUID owner;
    protected RankMap ranks;
    protected Map<UUID, KingdomRelation> relations;
    protected Map<UUID, KingdomRelationshipRequest> relationshipRequests;
    protected Set<UUID> members;
    protected Location home;
    /** The tax equation, or null for the configured default. */
    protected String tax;
    protected double bank;
    protected long resourcePoints;
    protected SimpleLocation nexus;
    protected Map<KingdomRelation, Set<RelationAttribute>> attributes;
    private String tag;
    private String flag;
    private Color color;
    private long since;
    private boolean permanent;
    private boolean requiresInvite;
    private boolean publicHome;
    private boolean hidden;
    private long shieldSince;
    private long shieldTime;
    private final LinkedList<AuditLog> logs;

    /**
     * A new group with a fresh id, the default ranks and the default relation attributes.
     */
    protected Group(UUID owner, String name) {
        this.id = UUID.randomUUID();
        this.owner = owner;
        this.name = name;
        this.ranks = RankMap.defaults();
        this.relations = new HashMap<>();
        this.relationshipRequests = new HashMap<>();
        this.members = new HashSet<>();
        this.attributes = StandardRelationAttribute.getDefaults();
        this.logs = new LinkedList<>();
        this.since = System.currentTimeMillis();
    }

    /**
     * Rebuilds a stored group.
     *
     * @param bookChapters not kept by groups
     * @param unused       not kept by groups
     */
    protected Group(UUID id, UUID owner, String name, String tag, String tax, RankMap ranks, long since, long resourcePoints,
                    double bank, boolean publicHome, boolean requiresInvite, boolean permanent, long shieldSince, long shieldTime,
                    SimpleLocation nexus, Location home, String flag, Color color, Set<UUID> members,
                    Map<String, BookChapter> bookChapters, Map<UUID, KingdomRelation> relations,
                    Map<UUID, KingdomRelationshipRequest> relationshipRequests,
                    Map<KingdomRelation, Set<RelationAttribute>> attributes, Set<UUID> unused, LinkedList<AuditLog> logs) {
        this.id = Objects.requireNonNull(id, "Group ID cannot be null");
        this.owner = owner;
        this.name = name;
        this.tag = tag;
        this.tax = tax;
        this.ranks = Objects.requireNonNull(ranks, "Ranks cannot be null");
        this.since = since;
        this.resourcePoints = resourcePoints;
        this.bank = bank;
        this.publicHome = publicHome;
        this.requiresInvite = requiresInvite;
        this.permanent = permanent;
        this.shieldSince = shieldSince;
        this.shieldTime = shieldTime;
        this.nexus = nexus;
        this.home = home;
        this.flag = flag;
        this.color = color;
        this.members = Objects.requireNonNull(members, "Members cannot be null");
        this.relations = Objects.requireNonNull(relations, "Relations cannot be null");
        this.relationshipRequests = Objects.requireNonNull(relationshipRequests, "Relationship requests cannot be null");
        this.attributes = Objects.requireNonNull(attributes, "Relation attributes cannot be null");
        this.logs = Objects.requireNonNull(logs, "Logs cannot be null");
    }

    public UUID getId() {
        return id;
    }

    @Override
    public UUID getDataKey() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Members
    public Set<UUID> getMembers() {
        return Collections.unmodifiableSet(members);
    }

    public Set<UUID> unsafeGetMembers() {
        return members;
    }

    public boolean isMember(UUID id) {
        return members.contains(id);
    }

    /**
     * @return a new list each call
     */
    public abstract List<Player> getOnlineMembers();

    public abstract List<OfflinePlayer> getPlayerMembers();

    public abstract List<KingdomPlayer> getKingdomPlayers();

    public abstract int getMaxMembers();

    // Ranks
    public RankMap getRanks() {
        return ranks;
    }

    /**
     * Renames a rank node and moves the members holding it to the new node.
     */
    public abstract void updateRankNode(String from, String to);

    // Relations
    public Map<UUID, KingdomRelation> getRelations() {
        return relations;
    }

    /**
     * The stored relations, with those to kingdoms that are gone.
     */
    public Map<UUID, KingdomRelation> unsafeGetRelations() {
        return relations;
    }

    public Map<UUID, KingdomRelationshipRequest> getRelationshipRequests() {
        relationshipRequests.values().removeIf(KingdomRelationshipRequest::hasExpired);
        return relationshipRequests;
    }

    public Map<KingdomRelation, Set<RelationAttribute>> getAttributes() {
        return attributes;
    }

    // Home and nexus
    public Location getHome() {
        return home;
    }

    /**
     * @return the event, cancelled if the home did not change
     */
    public abstract Cancellable setHome(Location home, KingdomPlayer by);

    public boolean isHomePublic() {
        return publicHome;
    }

    public void setPublicHome(boolean publicHome) {
        this.publicHome = publicHome;
    }

    public SimpleLocation getNexus() {
        return nexus;
    }

    public void setNexus(SimpleLocation nexus) {
        this.nexus = nexus;
    }

    public abstract NexusMoveEvent placeOrMoveNexus(Location location, KingdomPlayer by);

    /**
     * Places the nexus structure of the given style at the location, removing the old one, unless
     * the {@link NexusMoveEvent} is cancelled.
     *
     * @param type the nexus style: "nexus" or "national-nexus"
     */
    protected NexusMoveEvent abstractPlaceOrMoveNexus(String type, Location location, KingdomPlayer by) {
        SimpleLocation to = SimpleLocation.of(location);
        SimpleLocation from = this.nexus;
        Structure old = null;
        if (from != null) {
            Land land = Land.getLand(from);
            if (land != null) old = land.getStructures().get(from);
        }

        StructureStyle style = Objects.requireNonNull(StructureRegistry.getStyle(type), () -> "Unknown nexus structure style: " + type);
        Structure newNexus = style.getType().build(new KingdomItemBuilder<>(style, to, by));
        NexusMoveEvent event = new NexusMoveEvent(old, newNexus, by, from, to);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        Structure placed = event.getNewStructure();
        // A listener that only moved the destination gets a nexus built there.
        if (placed == newNexus && !event.getTo().equals(to)) placed = style.getType().build(new KingdomItemBuilder<>(style, event.getTo(), by));

        KingdomItemPlaceContext placement = new KingdomItemPlaceContext();
        placement.setPlayer(by);
        // A nexus that could not be placed leaves the old one where it is.
        if (placed.place(placement).isCancelled()) {
            event.setCancelled(true);
            return event;
        }

        if (old != null) {
            KingdomItemRemoveContext removal = new KingdomItemRemoveContext();
            removal.setPlayer(by);
            removal.setDropsItem(false);
            old.remove(removal);
        }
        this.nexus = placed.getLocation();
        if (by != null) log(new LogNexusMove(by.getId(), from, this.nexus));
        return event;
    }

    // Economy
    public double getBank() {
        return bank;
    }

    public void addBank(double amount) {
        this.bank += amount;
    }

    public boolean hasMoney(double amount) {
        return bank >= amount;
    }

    public long getResourcePoints() {
        return resourcePoints;
    }

    public void addResourcePoints(long amount) {
        this.resourcePoints += amount;
    }

    public boolean hasResourcePoints(long amount) {
        return resourcePoints >= amount;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    /**
     * @return this group's tax equation, or the configured default if it has none
     */
    public abstract String getTaxOrDefault();

    public abstract double calculateTax();

    public abstract double getMight();

    // Appearance
    public String getTag() {
        return tag;
    }

    /**
     * Sets the tag (null removes it) unless the event is cancelled.
     */
    public GroupTagRenameEvent renameTag(String tag, KingdomPlayer by) {
        GroupTagRenameEvent event = new GroupTagRenameEvent(this, tag, by);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) this.tag = event.getNewTag();
        return event;
    }

    public abstract GroupRenameEvent rename(String newName, KingdomPlayer by);

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getFlag() {
        return flag;
    }

    /**
     * Sets the flag (an image link; null removes it) unless the event is cancelled.
     */
    public GroupFlagChangeEvent setFlag(String flag, KingdomPlayer by) {
        GroupFlagChangeEvent event = new GroupFlagChangeEvent(this, flag, by);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) this.flag = event.getNewFlag();
        return event;
    }

    // State
    public long getSince() {
        return since;
    }

    /**
     * A permanent group pays no tax and is not removed for inactivity.
     */
    public boolean isPermanent() {
        return permanent;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public boolean requiresInvite() {
        return requiresInvite;
    }

    public void setRequiresInvite(boolean requiresInvite) {
        this.requiresInvite = requiresInvite;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Hides the group from public lists (or shows it) unless the event is cancelled.
     */
    public GroupHiddenStateChangeEvent setHidden(boolean hidden, KingdomPlayer by) {
        GroupHiddenStateChangeEvent event = new GroupHiddenStateChangeEvent(this, hidden, by);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) this.hidden = hidden;
        return event;
    }

    // Shield
    /**
     * Protects the group from invasions for the given time; an active shield is extended by it.
     */
    public void activateShield(long millis) {
        if (hasShield()) {
            shieldTime += millis;
        } else {
            shieldSince = System.currentTimeMillis();
            shieldTime = millis;
        }
    }

    public void deactivateShield() {
        shieldSince = 0;
        shieldTime = 0;
    }

    public boolean hasShield() {
        return getShieldTimeLeft() > 0;
    }

    /**
     * @return the full length of the current (or last) shield in milliseconds
     */
    public long getShieldTime() {
        return shieldTime;
    }

    public long getShieldSince() {
        return shieldSince;
    }

    /**
     * @return the milliseconds the shield still lasts, 0 without an active shield
     */
    public long getShieldTimeLeft() {
        return Math.max(0, shieldSince + shieldTime - System.currentTimeMillis());
    }

    // Logs
    /**
     * Adds an entry at the end (the newest side) of the audit log.
     */
    public void log(AuditLog log) {
        logs.addLast(Objects.requireNonNull(log, "Cannot log null"));
    }

    /**
     * The audit log, oldest entry first.
     */
    public LinkedList<AuditLog> getLogs() {
        return logs;
    }

    /**
     * Goes through the logs of the given type from the newest and returns the first non-null
     * value of the function.
     *
     * @return that value, or null if no entry gave one
     */
    public <T extends AuditLog> Long getNewestLog(Class<T> type, Function<T, Long> function) {
        for (Iterator<AuditLog> it = logs.descendingIterator(); it.hasNext(); ) {
            AuditLog log = it.next();
            if (!type.isInstance(log)) continue;
            Long value = function.apply(type.cast(log));
            if (value != null) return value;
        }
        return null;
    }

    // Disbanding
    /**
     * Same as {@link #disband(GroupDisband.Reason, Runnable)} without a cleanup.
     */
    public GroupDisband disband(GroupDisband.Reason reason) {
        return disband(reason, null);
    }

    /**
     * @param reason  the reason; no event is fired if it is null
     * @param cleanup run before the group's data is removed, if not null
     */
    public abstract GroupDisband disband(GroupDisband.Reason reason, Runnable cleanup);

    /**
     * A text that changes whenever the stored data of the group changes.
     */
    public String getCompressedData() {
        return compressUUID(id)
                + compressUUID(owner)
                + compressString(name)
                + compressString(tag)
                + compressString(tax)
                + ranks
                + since
                + resourcePoints
                + bank
                + compressBoolean(publicHome)
                + compressBoolean(requiresInvite)
                + compressBoolean(permanent)
                + compressBoolean(hidden)
                + shieldSince
                + shieldTime
                + compressString(nexus == null ? null : nexus.toString())
                + compressString(home == null ? null : home.toString())
                + compressString(flag)
                + (color == null ? "" : color.getRGB())
                + compressCollection(members, KingdomsObject::compressUUID)
                + compressMap(relations, relations.size(), KingdomsObject::compressUUID, Enum::name)
                + compressMap(relationshipRequests, relationshipRequests.size(), KingdomsObject::compressUUID, r -> r.getRelation().name() + r.getExpiration())
                + compressMap(attributes, attributes.size(), Enum::name, Object::toString)
                + logs.size() + (logs.isEmpty() ? "" : logs.getLast().getTime());
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Group && id.equals(((Group) o).id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
