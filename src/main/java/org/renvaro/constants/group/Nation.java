/*
 * Models a nation: a group whose members are kingdom UUIDs, one of which (owner) is the capital
 * whose king holds the highest national rank. Most queries go through getKingdoms, which resolves
 * member UUIDs, removes unknown ones from members and silently disbands the nation if none remain,
 * so even read-style calls can change or remove it. Accepting and revoking relations write both
 * nations' relations maps, while pending requests live on the receiving nation keyed by sender.
 * Creation, renaming, spawn changes and disbanding fire Bukkit events and update the data center's
 * nation manager, and payTaxes moves bank money or resource points from a member kingdom into this
 * nation.
 */
package org.renvaro.constants.group;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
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
import org.renvaro.abstraction.ImmutableLocation;
import org.renvaro.abstraction.NationOperator;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.KingdomRelationshipRequest;
import org.renvaro.constants.group.model.relationships.RelationAttribute;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.RankMap;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.data.Pair;
import org.renvaro.events.general.GroupDisband;
import org.renvaro.events.general.GroupRenameEvent;
import org.renvaro.events.general.nation.NationCreateEvent;
import org.renvaro.events.general.nation.NationDisbandEvent;
import org.renvaro.events.general.nation.NationSetSpawnEvent;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.events.lands.NexusMoveEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.ApiStatus;
import org.renvaro.locale.MessageHandler;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.Validate;

@ApiStatus.NonExtendable
public class Nation extends Group implements NationOperator {
    /**
     * Creates a new nation with the given kingdom as capital. The kingdom is pointed at this
     * nation, its king gets the highest rank node, and it becomes the first member. Only after
     * that is the nation loaded into the nation manager and NationCreateEvent fired. The event's
     * cancelled state is never checked here.
     */
    public Nation(@NonNull Kingdom owner, @NonNull String name) {
        super(owner.id, name);
        owner.setNation(id);
        owner.getKing().unsafeSetNationalRank(getRanks().getHighestRank().getNode());
        members.add(owner.id);

        KingdomsDataCenter.get().getNationManager().load(this);
        NationCreateEvent e = new NationCreateEvent(this);
        Bukkit.getPluginManager().callEvent(e);
    }

    /**
     * Rebuilds a stored nation from saved fields. Unlike the creation constructor, it fires no
     * event and does not load itself into the nation manager.
     */
    @SuppressWarnings("unchecked")
    public Nation(UUID id, Map<UUID, KingdomRelationshipRequest> relationshipRequests, RankMap ranks, Map<UUID, KingdomRelation> relations, Set<UUID> members, UUID owner, String name, String tax, SimpleLocation nexus, Location home, String flag, Color color, long since, double bank, long resourcePoints, boolean requiresInvite, boolean permanent, long shieldTime, long shieldSince, @NonNull Map<KingdomRelation, Set<RelationAttribute>> attributes) {
        super(id, owner, name, null, tax, ranks, since, resourcePoints, bank, false, requiresInvite, permanent, shieldSince, shieldTime, nexus, home, flag, color, members, new HashMap<>(), relations, relationshipRequests, attributes, new HashSet<>(), new LinkedList<>());
    }

    /**
     * Orders nations by might, weakest first.
     */
    public static Comparator<Nation> getTopComparator() {
        // comparingDouble calls getMight on both sides of every comparison, so the might formula
        // is re-evaluated many times while sorting.
        return Comparator.comparingDouble(Nation::getMight);
    }

    /**
     * An empty name fails Validate before the lookup. A null result means the manager has no
     * nation with that name.
     */
    public static @Nullable Nation getNation(@NonNull String nationName) {
        Validate.notEmpty(nationName, "Nation name cannot be null or empty");
        return KingdomsDataCenter.get().getNationManager().getData(nationName);
    }

    /**
     * A null id throws NullPointerException with the given message. An unknown id returns null.
     */
    public static @Nullable Nation getNation(@NonNull UUID nationSystemId) {
        Objects.requireNonNull(nationSystemId, "Nation ID cannot be null or empty");
        return KingdomsDataCenter.get().getNationManager().getData(nationSystemId);
    }

    // Complex queries
    private static <E> List<E> flattenKingdomLists(List<Kingdom> kingdoms, Function<Kingdom, List<E>> fn) {
        int i = 0;
        List<E>[] list = new List[kingdoms.size()];
        int size = 0;

        for (Kingdom k : kingdoms) {
            List<E> players = fn.apply(k);
            size += players.size();
            list[i++] = players;
        }

        List<E> combinedPlayers = new ArrayList<>(size);
        for (List<E> l : list) combinedPlayers.addAll(l);
        return combinedPlayers;
    }

    /**
     * Groups every claimed chunk of every member kingdom by world name. With applyZone, each chunk
     * is replaced by the chunks that getChunksAround returns for the configured nation-zone
     * radius. With applyZone off, or a radius of 0 or less, only the chunk itself is added. The
     * sets drop chunks shared by overlapping zones.
     */
    public Map<String, Set<SimpleChunkLocation>> getLands(boolean applyZone) {
        List<Kingdom> kingdoms = getKingdoms();
        int radius;
        if (applyZone) {
            radius = KingdomsConfig.Invasions.NATIONS_NATION_ZONE_RADIUS.getManager().getInt();
        } else radius = 0;

        Map<String, Set<SimpleChunkLocation>> map = new HashMap<>(3);
        for (Kingdom kingdom : kingdoms) {
            Set<SimpleChunkLocation> locations = kingdom.getLandLocations();

            for (SimpleChunkLocation location : locations) {
                Set<SimpleChunkLocation> world = map.get(location.getWorld());
                if (world == null) {
                    // A world's set is created when that world is first seen, with capacity
                    // estimated as this kingdom's land count times the number of kingdoms.
                    map.put(location.getWorld(), world = new HashSet<>(locations.size() * kingdoms.size()));
                }

                if (radius > 0) {
                    world.addAll(Arrays.asList(location.getChunksAround(radius, true)));
                } else {
                    world.add(location);
                }
            }
        }
        return map;
    }

    /**
     * If the owner UUID no longer resolves, the first remaining member kingdom becomes the capital
     * and owner is rewritten. If no members remain, getKingdoms has already silently disbanded the
     * nation, and this throws IllegalStateException.
     */
    public @NonNull Kingdom getCapital() {
        Kingdom kingdom = Kingdom.getKingdom(owner);
        if (kingdom == null) {
            List<Kingdom> kingdoms = getKingdoms();
            if (kingdoms.isEmpty()) {
                throw new IllegalStateException("Capital nation data corrupted. The issue has been automatically fixed, the nation was disbanded: " + name + " (" + id + ')');
            }
            MessageHandler.sendConsolePluginMessage("&4Detected unknown kingdom with UUID &e" + owner + " &4in nation &e" + name + " &8(&e" + id + "&8) &4Removing the data...");
            kingdom = kingdoms.iterator().next();
            owner = kingdom.id;
        }
        return kingdom;
    }

    /**
     * The capital must already be in members, otherwise IllegalArgumentException is thrown. The
     * old capital's king has his national rank set to null before owner changes, then the new
     * capital's king receives the highest rank node.
     */
    public void setCapital(@NonNull
                                   Kingdom capital) {
        Objects.requireNonNull(capital, "Nation capital cannot be null");
        if (!this.members.contains(capital.id))
            throw new IllegalArgumentException("Capital kingdom must be a member of the nation: " + this.id + " -> " + capital.id);

        // owner may be null or point at a kingdom that no longer resolves. In both cases there is
        // no old king to demote.
        Kingdom oldCapital = this.owner == null ? null : Kingdom.getKingdom(this.owner);
        if (oldCapital != null)
            oldCapital.getKing().unsafeSetNationalRank(null);
        this.owner = capital.id;
        capital.getKing().unsafeSetNationalRank(this.getRanks().getHighestRank().getNode());
    }

    public @NonNull UUID getCapitalId() {
        return owner;
    }

    /**
     * Resolves each member UUID in turn. Unknown ones are logged and removed through the iterator,
     * which avoids a ConcurrentModificationException on members. If nothing is left the nation is
     * silently disbanded, but the empty list is still returned, so callers must handle an empty
     * result.
     */
    public @NonNull List<Kingdom> getKingdoms() {
        List<Kingdom> kingdoms = new ArrayList<>(members.size());
        for (Iterator<UUID> iterator = members.iterator(); iterator.hasNext(); ) {
            UUID id = iterator.next();
            Kingdom kingdom = Kingdom.getKingdom(id);
            if (kingdom == null) {
                MessageHandler.sendConsolePluginMessage("&4Detected unknown kingdom with UUID &e" + id + " &4in nation &e" + this.name + " &8(&e" + this.id + "&8) &4Removing the data...");
                iterator.remove();
            } else kingdoms.add(kingdom);
        }

        if (kingdoms.isEmpty()) {
            MessageHandler.sendConsolePluginMessage("&4After clearing all corrupted kingdom members in nation, none were left, disbanding: " + this.name + " &8(&e" + this.id + "&8)");
            this.silentlyDisband();
        }
        return kingdoms;
    }

    @Override
    public NationSetSpawnEvent setHome(Location home, KingdomPlayer by) {
        NationSetSpawnEvent event = new NationSetSpawnEvent(this, by, home);
        if (Objects.equals(this.home, home)) {
            event.setCancelled(true);
            return event;
        }

        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;
        this.home = ImmutableLocation.of(event.getNewLocation());
        return event;
    }

    @Override
    public double calculateTax() {
        // Tax, max members and might are config formulas evaluated with this nation as context on
        // every call, so they follow config reloads.
        return MathUtils.eval(KingdomsConfig.TAX_NATIONS_SCALING.getString(), this);
    }

    @Override
    public int getMaxMembers() {
        // The formula result is truncated toward zero by the int cast; for example, 7.9 gives 7
        // members.
        return (int) MathUtils.eval(KingdomsConfig.MAX_MEMBERS_NATIONS.getString(), this);
    }

    @Override
    public @NonNull GroupRenameEvent rename(@NonNull String newName, @Nullable KingdomPlayer by) {
        Validate.notEmpty(newName, "Cannot rename kingdom to null or empty name");
        GroupRenameEvent event = new GroupRenameEvent(this, newName, by);

        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;
        // The manager and the name field change only if the event is not cancelled.
        KingdomsDataCenter.get().getNationManager().rename(this, newName);
        setName(newName);
        return event;
    }

    @Override
    public @NonNull List<Player> getOnlineMembers() {
        // These member queries resolve kingdoms through getKingdoms, which may prune unknown
        // members. They then concatenate each kingdom's list in member iteration order.
        return flattenKingdomLists(getKingdoms(), Kingdom::getOnlineMembers);
    }

    @Override
    public @NonNull List<OfflinePlayer> getPlayerMembers() {
        return flattenKingdomLists(getKingdoms(), Kingdom::getPlayerMembers);
    }

    @Override
    public @NonNull List<KingdomPlayer> getKingdomPlayers() {
        return flattenKingdomLists(getKingdoms(), Kingdom::getKingdomPlayers);
    }


    @Override
    public @NonNull NationDisbandEvent disband(GroupDisband.Reason reason, Runnable cleanup) {
        NationDisbandEvent event = new NationDisbandEvent(this, reason);
        if (reason != null) Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;
        if (cleanup != null) cleanup.run();

        // Detach kingdoms
        for (Kingdom kingdom : getKingdoms()) {
            kingdom.setNation(null);
            kingdom.getKingdomPlayers().forEach(kp -> kp.unsafeSetNationalRank(null));
        }

        // Remove nexus
        if (nexus != null) {
            Land land = Land.getLand(nexus);
            if (land != null) {
                // The predicate selects a national-nexus structure on the nexus land. The style
                // type is checked again on the result before it is removed with the default
                // context.
                KingdomItem nexusStructure = land.getStructure(struc -> struc.getStyle().getType().isNationalNexus());
                if (nexusStructure != null && ((StructureStyle) nexusStructure.getStyle()).getType().isNationalNexus())
                    nexusStructure.remove(KingdomItemRemoveContext.DEFAULT);
            } else {
                MessageHandler.sendConsolePluginMessage("&4Unknown land data for nation nexus &e" + nexus + " &4in nation &e" + name + " (" + id + ") skipping...");
            }
        }

        // Revoke all relations
        for (Map.Entry<UUID, KingdomRelation> entry : relations.entrySet()) {
            // Related nations that no longer resolve are skipped.
            Nation other = getNation(entry.getKey());
            if (other != null) {
                other.revokeRelationsWith(this);
            }
        }

        // Actually remove
        silentlyDisband();
        return event;
    }

    /**
     * Calls the manager's remove with this nation, then delete with its id. It fires no event,
     * detaches no kingdoms and clears no relations.
     */
    public void silentlyDisband() {
        KingdomsDataCenter.get().getNationManager().remove(this);
        KingdomsDataCenter.get().getNationManager().delete(id);
    }

    // Utilities
    public boolean isMember(@NonNull Kingdom kingdom) {
        return isMember(kingdom.getId());
    }

    /**
     * The player overloads scan every resolved member kingdom, so they also prune unknown members.
     * They return true at the first kingdom that reports the player as a member.
     */
    public boolean isMember(OfflinePlayer player) {
        for (Kingdom kingdom : getKingdoms()) {
            if (kingdom.isMember(player)) return true;
        }
        return false;
    }

    public boolean isMember(KingdomPlayer player) {
        for (Kingdom kingdom : getKingdoms()) {
            if (kingdom.isMember(player)) return true;
        }
        return false;
    }

    // Finance
    @Override
    public @NonNull String getTaxOrDefault() {
        if (tax == null) return KingdomsConfig.TAX_NATIONS_MEMBERS_DEFAULT_EQUATION.getString();
        return tax;
    }

    /**
     * Returns 0 when no bank service is available. The equation is evaluated with the kingdom as
     * context and its bank balance bound to money. If that throws, this nation's tax field is
     * overwritten with the default equation and evaluated again. If the default also fails, both
     * stack traces are printed and 0 is returned.
     */
    public double getTax(Kingdom kingdom) {
        if (!ServiceHandler.bankServiceAvailable()) return 0;
        final double money = kingdom.getBank();
        double tax;
        try {
            tax = MathUtils.eval(getTaxOrDefault(), kingdom, "money", money, "money", money);
        } catch (Exception e) {
            this.tax = KingdomsConfig.TAX_NATIONS_MEMBERS_DEFAULT_EQUATION.getString();
            try {
                tax = MathUtils.eval(this.tax, kingdom, "money", money, "money", money);
            } catch (Exception e2) {
                MessageHandler.sendConsolePluginMessage("&cCould not use the default tax equation to pay for &e" + kingdom.getName() + " (" + kingdom.getId() + ")  &cin nation &e" + name + " (" + id + "):");
                e.printStackTrace();
                e2.printStackTrace();
                return 0;
            }
        }
        return tax;
    }

    /**
     * Returns whether the tax was paid in full and the amount moved, and zero tax succeeds
     * immediately. The config chooses whether resource points or bank money are used.
     */
    public @NonNull Pair<Boolean, Double> payTaxes(@NonNull Kingdom kingdom) {
        double tax = getTax(kingdom);
        if (tax == 0) {
            return Pair.of(true, 0D);
        }

        final boolean resourcePoints = KingdomsConfig.TAX_NATIONS_MEMBERS_USE_RESOURCE_POINTS.getBoolean();
        double balance = (resourcePoints ? kingdom.getResourcePoints() : kingdom.getBank());
        // A kingdom that can't cover the tax hands over its whole balance and the result is false.
        // For example, tax 100 with balance 40 moves 40 and returns (false, 40).
        if (balance - tax < 0) { // Payment failure due to insufficient funds from the kingdom
            if (resourcePoints) {
                this.resourcePoints += balance;
            } else {
                this.bank += balance;
            }

            if (resourcePoints) kingdom.addResourcePoints((long) -balance);
            else kingdom.addBank(-balance);
            return Pair.of(false, balance);
        }

        // Nation bank limit
        double nationBalance = resourcePoints ? this.resourcePoints : this.bank;
        final double nationLimit = KingdomsConfig.ECONOMY_BANK_LIMIT_NATIONS.getDouble();
        // Tax is cut so the nation ends exactly at the limit, e.g. limit 1000, balance 950 and tax
        // 80 move 50; a nation already past the limit takes nothing.
        if (nationBalance + tax > nationLimit) tax = Math.max(0, nationLimit - nationBalance);

        if (resourcePoints) {
            this.resourcePoints += tax;
            kingdom.addResourcePoints((long) -tax);
        } else {
            this.bank += tax;
            kingdom.addBank(-tax);
        }
        return Pair.of(true, tax);
    }

    /**
     * A null or unrelated nation gives NEUTRAL and the same nation gives SELF. Any other nation
     * gives the relation stored in this nation's own map.
     */
    public @NonNull KingdomRelation getRelationWith(@Nullable Nation nation) {
        if (nation == null) return KingdomRelation.NEUTRAL;
        if (this.id.equals(nation.id)) return KingdomRelation.SELF;
        KingdomRelation relation = relations.get(nation.id);
        if (relation == null) {
            return KingdomRelation.NEUTRAL;
        }
        return relation;
    }

    @Override
    public NexusMoveEvent placeOrMoveNexus(@NonNull Location location, @Nullable KingdomPlayer by) {
        return abstractPlaceOrMoveNexus("national-nexus", location, by);
    }

    @Override
    public double getMight() {
        return MathUtils.eval(KingdomsConfig.TOP_NATIONS_MIGHT.getString(), this);
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    public boolean hasAttribute(@Nullable Nation other, StandardRelationAttribute attribute) {
        Objects.requireNonNull(other, "Cannot check attributes of a null nation");
        KingdomRelation relation = getRelationWith(other);
        Validate.isTrue(relation != KingdomRelation.NATION, "Relation between two nations cannot be: NATION");
        return other.attributes.get(relation).contains(attribute);
    }

    /**
     * <p>
     * Accepts a relationship request from another {@link Nation}
     * and applies the request to its own relations if there was
     * a previous request made. This does not send any events.
     * </p>
     *
     * @param other the nation whose relationship request will be removed and accepted
     * @return an altered relation request that points to this kingdom or null
     * if no request has been made
     */
    public KingdomRelationshipRequest acceptRelationshipRequest(Nation other) {
        Objects.requireNonNull(other, "Cannot accept relationship request from null nation");
        // Requests are stored under the sender's id, so this remove both finds and consumes the
        // request. Both nations then get the requested relation.
        KingdomRelationshipRequest request = relationshipRequests.remove(other.id);
        if (request == null) return null;
        KingdomRelation relation = request.getRelation();
        relations.put(other.id, relation);
        other.relations.put(id, relation);
        return request;
    }

    /**
     * <p>
     * Creates the relationship request and puts it onto the {@link #relationshipRequests} of
     * the other nation. If the relation that is being sent is equal
     * to the current relation, nothing will occur. If {@link KingdomRelation#NEUTRAL}
     * is passed, that relation will be removed, if any.
     * </p>
     *
     * @param player     the player that is initiating the relationship request, or null.
     * @param to         the nation that will receive this relationship request
     * @param relation   the relationship request wanted to be created
     * @param expiration the date (in millis) when the request is supposed to expire
     * @return the new request inserted into the requests of the receiving nation,
     * or null if nothing was inserted.
     * @see #relationshipRequests
     * @see #getRelations()
     */
    public KingdomRelationshipRequest sendRelationshipRequest(
            @Nullable KingdomPlayer player,
            @NonNull Nation to,
            @NonNull KingdomRelation relation,
            long expiration
    ) {
        Objects.requireNonNull(to, "Cannot send relationship request to null nation");

        Objects.requireNonNull(relation, "Cannot have null relations");
        // Sending the current relation does nothing, so sending NEUTRAL to a nation with no stored
        // relation returns null here.
        if (this.getRelationWith(to) == relation) return null;
        if (relation == KingdomRelation.NEUTRAL) {
            this.relations.remove(to.id);

            // This side's relation is already removed, so hasAttribute sees NEUTRAL. The other
            // side is cleared only if the other nation's NEUTRAL attribute set contains
            // AUTO_REVOKE.
            if (this.hasAttribute(to, StandardRelationAttribute.AUTO_REVOKE)) {
                to.relations.remove(this.id);
            }
            return null;
        }

        KingdomRelationshipRequest request =
                new KingdomRelationshipRequest(
                        relation,
                        player == null ? null : player.getId(),
                        expiration
                );

        // Requests are keyed by sender id, so a new request from this nation replaces any pending
        // one from it.
        to.relationshipRequests.put(this.id, request);
        return request;
    }

    /**
     * Same as {@link #sendRelationshipRequest(KingdomPlayer, Nation, KingdomRelation, long)}
     * with the default expiration millis from
     * the {@link KingdomsConfig.Relations#REQUEST_EXPIRATION} option.
     */
    public KingdomRelationshipRequest sendRelationshipRequest(
            @Nullable KingdomPlayer player,
            @NonNull Nation to,
            @NonNull KingdomRelation relation) {
        return sendRelationshipRequest(player, to, relation, KingdomsConfig.Relations.REQUEST_EXPIRATION.getManager().getTimeMillis());
    }

    @Override
    public void updateRankNode(@NonNull String node, @NonNull String value) {
        ranks.updateNode(node, value);
        for (KingdomPlayer kp : getKingdomPlayers()) {
            if (node.equals(kp.getNationRankNode())) {
                kp.unsafeSetNationalRank(value);
            }
        }
    }

    /**
     * Removes the relation connected to the other nation, on both sides.
     *
     * @param other the nation to revoke the relations with
     * @return the removed relation, if any
     */
    public KingdomRelation revokeRelationsWith(@NonNull Nation other) {
        // Returns null when this side had no relation stored, even if the other side's entry was
        // just removed.
        Objects.requireNonNull(other, "Cannot revoke relations with a null nation");
        other.relations.remove(this.id);
        return relations.remove(other.id);
    }

    @Override
    public Nation getNation() {
        return this;
    }
}
