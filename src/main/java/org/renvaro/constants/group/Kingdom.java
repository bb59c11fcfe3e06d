/*
 * Models one kingdom: its claimed chunks, upgrade levels, nexus chest, invite codes, challenges,
 * lore, champion settings and nation membership, on top of the shared group state kept by Group.
 * Most changing operations, such as claiming, renaming, setting home or lore, changing king,
 * joining or leaving a nation and disbanding, build an event, fire it through the Bukkit plugin
 * manager and return early if it was cancelled. Only then do they change state, often using values
 * read back from the event. Several readers repair data as they go: getLands drops bad chunks,
 * getMembers drops mismatched players, getNation clears a stale nation ID, and invite codes and
 * challenges are pruned on read. Lookups of other kingdoms, caching and deletion go through the
 * KingdomManager obtained from KingdomsDataCenter.
 */
package org.renvaro.constants.group;

import java.awt.Color;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import java.util.function.Predicate;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Creature;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.renvaro.abstraction.ImmutableLocation;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.NationOperator;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.model.BookChapter;
import org.renvaro.constants.group.model.InviteCode;
import org.renvaro.constants.group.model.KingdomRequest;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.KingdomRelationshipRequest;
import org.renvaro.constants.group.model.relationships.RelationAttribute;
import org.renvaro.constants.group.upgradable.KingdomUpgrade;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.group.upgradable.Powerup;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.metadata.KingdomsObject;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomInvite;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.RankMap;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.data.Pair;
import org.renvaro.data.managers.KingdomManager;
import org.renvaro.events.general.GroupDisband;
import org.renvaro.events.general.GroupRelationshipRequestEvent;
import org.renvaro.events.general.GroupRenameEvent;
import org.renvaro.events.general.KingdomCreateEvent;
import org.renvaro.events.general.KingdomDisbandEvent;
import org.renvaro.events.general.KingdomKingChangeEvent;
import org.renvaro.events.general.KingdomLoreChangeEvent;
import org.renvaro.events.general.KingdomSetHomeEvent;
import org.renvaro.events.general.ranks.PlayerRankChangeContext;
import org.renvaro.events.general.ranks.RankIdentifier;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.NexusMoveEvent;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.events.members.LeaveReason;
import org.renvaro.events.members.NationJoinEvent;
import org.renvaro.events.members.NationLeaveEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Unmodifiable;
import org.renvaro.libs.xseries.XEntity;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.KLogger;
import org.renvaro.managers.fsck.CheckupHandler;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.managers.logger.KingdomsLogger;
import org.renvaro.services.ServiceMythicMobs;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.services.managers.SoftService;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.Validate;
import org.renvaro.utils.conditions.ConditionProcessor;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.debugging.KingdomsDebug;
import org.renvaro.utils.internal.FastUUID;
import org.renvaro.utils.string.StringUtils;
import org.renvaro.utils.time.TimeUtils;

/**
 * Represents a kingdom in the database
 */
@ApiStatus.NonExtendable
public class Kingdom extends Group implements KingdomOperator, NationOperator {
    /**
     * Chunk keys this kingdom owns; the field is final, so callers mutate the set in place, and
     * getLands trusts each entry only while that chunk's Land still names this kingdom's ID.
     */
    private final @NonNull Set<SimpleChunkLocation> claimedChunks;
    /**
     * Pending nation invites keyed by UUID; both constructors start it empty, so the loading
     * constructor does not restore it from its arguments.
     */
    private @NonNull Map<UUID, KingdomInvite> nationInvites;
    /**
     * Misc upgrade levels are keyed by the upgrade's Namespace rather than by the upgrade object,
     * unlike powerups and champion upgrades; getUpgradeLevel and setUpgradeLevel translate through
     * getNamespace.
     */
    private @NonNull Map<Namespace, Integer> miscUpgrades;
    private @NonNull Map<Powerup, Integer> powerups;
    private @NonNull Map<ChampionUpgrade, Integer> championUpgrades;
    private @NonNull Map<String, InviteCode> inviteCodes;
    /**
     * Maps a UUID to the millisecond time a challenge was created; getChallenges drops entries
     * older than the configured challenge duration.
     */
    private @NonNull Map<UUID, Long> challenges;
    /**
     * Its size follows the CHEST_SIZE upgrade level and is rebuilt by updateChest when that level
     * changes.
     */
    private @NonNull Inventory nexusChest;
    /**
     * Names a section under 'champions' in the champion config; findChampionSection replaces it
     * with the configured default when that section is missing.
     */
    private @NonNull String championType;
    private @Nullable String lore;
    private boolean pacifist;
    private @Nullable UUID nationId;
    private long lastInvasion;
    private int maxLandsModifier;

    /**
     * Loading constructor: restores a kingdom from stored values without firing events or touching
     * the cache. miscUpgrades must be assigned before the chest is built, because computeChestRows
     * reads the CHEST_SIZE level from it.
     */
    public Kingdom(@NonNull UUID id, @NonNull Map<UUID, KingdomRelationshipRequest> relationshipRequests, @NonNull Set<UUID> unused,
                   @NonNull Map<UUID, Long> challenges, @NonNull Map<String, InviteCode> inviteCodes, @NonNull LinkedList<AuditLog> auditLogs, @NonNull Map<Namespace, Integer> miscUpgrades,
                   @NonNull Map<Powerup, Integer> powerups, @NonNull Map<ChampionUpgrade, Integer> championUpgrades, @NonNull Set<SimpleChunkLocation> lands,
                   @NonNull RankMap ranks, @NonNull Map<UUID, KingdomRelation> relations, @NonNull Set<UUID> members, @Nullable String lore,
                   @NonNull String championType, boolean pacifist, @Nullable UUID owner, @Nullable UUID nation, @NonNull String name, 
                   @Nullable String tag, @Nullable String tax, @Nullable SimpleLocation nexus, @Nullable Location home,
                   @NonNull Map<String, BookChapter> bookChapters, Map<Integer, ItemStack> items, @Nullable String flag, Color color,
                   long since, int maxLandsModifier, double bank, long lastInvasion, long resourcePoints, boolean publicHome, boolean requiresInvite,
                   boolean permanent, long shieldTime, long shieldSince, @NonNull Map<KingdomRelation, Set<RelationAttribute>> attributes) {
        super(id, owner, name, tag, tax, ranks, since, resourcePoints, bank, publicHome, requiresInvite, permanent, shieldSince, shieldTime, nexus, home, flag, color, members,
                bookChapters, relations, relationshipRequests, attributes, unused, auditLogs);

        this.miscUpgrades = Objects.requireNonNull(miscUpgrades, "Misc upgrades cannot be null");
        this.powerups = Objects.requireNonNull(powerups, "Powerups cannot be null");
        this.championUpgrades = Objects.requireNonNull(championUpgrades, "Champions upgrade cannot be null");

        this.claimedChunks = Objects.requireNonNull(lands, "Lands cannot be null");
        this.lore = lore;
        this.nationId = nation;
        this.pacifist = pacifist;
        this.nationInvites = new HashMap<>();
        this.inviteCodes = inviteCodes;
        this.challenges = challenges;
        this.championType = championType;
        this.maxLandsModifier = maxLandsModifier;
        this.lastInvasion = lastInvasion;

        // Each stored item goes back to its saved slot index in a chest sized from the current
        // CHEST_SIZE level; for example, level 2 gives 3 rows, or 27 slots.
        int rows = computeChestRows();
        Inventory inv = Bukkit.createInventory(null, rows * 9);
        for (Map.Entry<Integer, ItemStack> entry : items.entrySet()) {
            inv.setItem(entry.getKey(), entry.getValue());
        }
        this.nexusChest = inv;
    }

    /**
     * Rows are the absolute CHEST_SIZE level plus one, so level 0 gives a single 9-slot row and
     * level 5 gives the maximum of 6 rows. A level above 5, say 7, is logged, written back as 5
     * into miscUpgrades, and yields 6 rows; this write happens every time the chest is built or
     * resized.
     */
    private int computeChestRows() {
        int rows = Math.abs(getUpgradeLevel(MiscUpgrade.CHEST_SIZE));
        if (rows > 5) {
            KLogger.error("Chest level of kingdom " + name + " is " + rows + ". Chest levels cannot be greater than 5");
            miscUpgrades.put(MiscUpgrade.CHEST_SIZE.getNamespace(), 5);
            return 6;
        }
        return rows + 1;
    }

    /**
     * Draws random codes between the configured minimum and maximum length from the configured
     * characters until one is not already a key of inviteCodes; the returned code is not put into
     * inviteCodes here. A duration of zero milliseconds gives an expiration of 0; otherwise the
     * expiration is the current time plus the duration. The usedBy set starts empty and uses is
     * passed through unchanged.
     */
    public InviteCode generateInviteCode(Duration duration, UUID player, int uses) {
        int codeLengthMin = KingdomsConfig.INVITATIONS_CODES_GENERATOR_LENGTH_MIN.getManager().getInt();
        int codeLengthMax = KingdomsConfig.INVITATIONS_CODES_GENERATOR_LENGTH_MAX.getManager().getInt();
        String characters = KingdomsConfig.INVITATIONS_CODES_GENERATOR_CHARACTERS.getManager().getString();

        String code;
        do {
            code = StringUtils.random(codeLengthMin, codeLengthMax, characters);
        } while (inviteCodes.containsKey(code));

        long start = System.currentTimeMillis();
        long expiration = duration.toMillis() == 0L ? 0L : TimeUtils.afterNow(duration);
        return new InviteCode(code, start, expiration, player, new HashSet<>(), uses);
    }

    /**
     * Creation constructor for a new kingdom: it fills defaults from config, makes the king a
     * member with the highest rank, caches the kingdom in the KingdomManager and then fires
     * KingdomCreateEvent. Every field must be set before joinKingdom, load and the event run,
     * since each of them receives this object while the constructor is still running.
     */
    public Kingdom(@NonNull UUID kingId, @Nullable String kingdomName) {
        super(kingId, kingdomName);
        this.pacifist = KingdomsConfig.Invasions.PACIFISM_DEFAULT.getManager().getBoolean();
        this.championType = KingdomsConfig.ChampionUpgrades.CHAMPIONS_DEFAULT.getManager().getString();
        // The chest starts with one row without consulting computeChestRows.
        this.nexusChest = Bukkit.createInventory(null, 9);

        this.inviteCodes = new HashMap<>();
        this.claimedChunks = new HashSet<>();
        this.nationInvites = new HashMap<>();
        this.challenges = new HashMap<>();

        this.powerups = KingdomUpgrade.getDefaults(Powerup.VALUES);
        this.miscUpgrades = KingdomUpgrade.getDefaults(MiscUpgrade.getRegistry().getRegistry().values());
        this.championUpgrades = KingdomUpgrade.getDefaults(ChampionUpgrade.VALUES);

        // Update King
        KingdomPlayer king = KingdomPlayer.getKingdomPlayer(kingId);
        // The king joins first and then gets the node of the highest rank in this kingdom's rank
        // map.
        king.joinKingdom(this);
        king.unsafeSetRank(ranks.getHighestRank().getNode());

        // Cache
        KingdomsDataCenter.get().getKingdomManager().load(this);

        // Call Event
        KingdomCreateEvent event = new KingdomCreateEvent(this);
        Bukkit.getPluginManager().callEvent(event);
    }

    /**
     * Get's the kingdom data from the given name
     *
     * @param kingdomName kingdomName
     * @return kingdom model or null if it was not found
     * @throws IllegalArgumentException if kingdomName is null or empty
     */
    public static @Nullable Kingdom getKingdom(@NonNull String kingdomName) {
        Validate.notEmpty(kingdomName, "Kingdom name cannot be null or empty");
        return KingdomsDataCenter.get().getKingdomManager().getData(kingdomName);
    }

    /**
     * Get's the kingdom data from the given uuid
     *
     * @param kingdomId kingdomId
     * @return kingdom model or null if it was not found
     * @throws NullPointerException if kingdomId is null
     */
    public static @Nullable Kingdom getKingdom(@NonNull UUID kingdomId) {
        Objects.requireNonNull(kingdomId, "Kingdom ID cannot be null");
        return KingdomsDataCenter.get().getKingdomManager().getData(kingdomId);
    }

    /**
     * Checks if a kingdom is part of a nation or not
     *
     * @return true if kingdom is in a nation, otherwise false
     */
    public boolean hasNation() {
        return nationId != null;
    }

    /**
     * Evaluates the configured member-limit equation with this kingdom as context and adds the
     * MAX_MEMBERS upgrade scaling; the int cast truncates the sum, so 10 plus 2.7 gives 12.
     */
    @Override
    public int getMaxMembers() {
        return (int) (MathUtils.eval(KingdomsConfig.MAX_MEMBERS_KINGDOMS.getString(), this) + MiscUpgrade.MAX_MEMBERS.getScaling(this));
    }

    @Override
    public NexusMoveEvent placeOrMoveNexus(@NonNull Location newLocation, @Nullable KingdomPlayer by) {
        return abstractPlaceOrMoveNexus("nexus", newLocation, by);
    }

    /**
     * Uses the equation configured for the world key "default".
     */
    public int getMaxClaims() {
        return getMaxClaims("default");
    }

    /**
     * The world's max-claims equation gets a "max_claims" placeholder holding the MAX_CLAIMS
     * upgrade scaling, and the result is truncated to int. A missing equation throws
     * NullPointerException, and a negative result throws IllegalStateException rather than being
     * clamped to zero.
     */
    public int getMaxClaims(String world) {
        String evaluated = Objects.requireNonNull(KingdomsConfig.Claims.MAX_CLAIMS.getManager().forWorld(world).getString(), "Max claims equation not found");
        int maxClaims = (int) MathUtils.eval(evaluated, this, "max_claims", MiscUpgrade.MAX_CLAIMS.getScaling(this));
        if (maxClaims < 0) throw new IllegalStateException("Max claims has evaluated to a negative number " + maxClaims + " for '" + name + "' kingdom.");
        return maxClaims;
    }

    /**
     * Resizes the nexus chest to match the current CHEST_SIZE level by building a new inventory,
     * copying slots by index and swapping the field; any code still holding the old Inventory
     * reference keeps a detached copy.
     */
    public void updateChest() {
        // The viewers are copied first so that closing inventories does not change the list being
        // looped over; the same players are then reopened on the new inventory.
        List<HumanEntity> viewers = new ArrayList<>(nexusChest.getViewers());
        for (HumanEntity human : viewers) human.closeInventory();

        int rows = computeChestRows();
        Inventory newInv = Bukkit.createInventory(null, rows * 9);
        for (int i = 0; i < nexusChest.getSize(); i++) {
            newInv.setItem(i, nexusChest.getItem(i));
        }
        nexusChest = newInv;
        for (HumanEntity human : viewers) human.openInventory(newInv);
    }

    public boolean isMember(@NonNull KingdomPlayer player) {
        return isMember(player.getId());
    }

    public boolean isMember(@NonNull OfflinePlayer of) {
        return isMember(of.getUniqueId());
    }

    /**
     * Checks if the given location is claimed/chunk was claimed
     *
     * @param location the location to check
     * @return true if the location was claimed, otherwise false
     */
    public boolean isClaimed(@NonNull SimpleChunkLocation location) {
        // Checks only the local set; unlike getLands, it does not confirm that the chunk's Land
        // still names this kingdom.
        return claimedChunks.contains(location);
    }

    /**
     * Collects the kingdoms whose stored relation with this kingdom equals any of the given
     * relations, resolving each one through the KingdomManager; an empty argument list gives an
     * empty list without scanning, and the order follows iteration of the relations map.
     */
    public List<Kingdom> getKingdomsWithRelation(@NonNull KingdomRelation... relations) {
        Objects.requireNonNull(relations, "Cannot get kingdoms with null relation");
        if (relations.length == 0) return new ArrayList<>();
        List<Kingdom> kingdoms = new ArrayList<>(this.relations.size());

        for (Map.Entry<UUID, KingdomRelation> entry : this.relations.entrySet()) {
            if (Arrays.stream(relations).anyMatch(relation -> relation == entry.getValue())) {
                Kingdom kingdom = Kingdom.getKingdom(entry.getKey());

                if (kingdom == null)
                    MessageHandler.sendConsolePluginMessage("&4Unknown relation with a kingdom with a UUID &e" + entry.getKey()
                            + " &4for kingdom &e" + name + " &8(&e" + id + "&8)");

                kingdoms.add(kingdom);
            }
        }
        return kingdoms;
    }

    /**
     * Expired codes are removed from the live map before it is returned, so the caller receives,
     * and may modify, the field itself.
     */
    public @NonNull Map<String, InviteCode> getInviteCodes() {
        inviteCodes.values().removeIf(InviteCode::hasExpired);
        return inviteCodes;
    }

    public void setInviteCodes(@NonNull Map<String, InviteCode> inviteCodes) {
        this.inviteCodes = inviteCodes;
    }

    /**
     * Gets the total amount of structures in this kingdom's lands that match the given predicate
     *
     * @param test the condition that should be met for structures to be counted, or null to count all
     * @return the amount of structures matching the predicated. 0 if no structures matched the predicate
     */
    public int countStructures(Predicate<Structure> test) {
        // Goes through getLands, so counting also drops chunks whose Land is missing or belongs to
        // another kingdom.
        int amount = 0;
        for (Land land : getLands()) {
            for (Structure structure : land.getStructures().values()) {
                if (test == null || test.test(structure)) {
                    amount++;
                }
            }
        }
        return amount;
    }

    public List<Structure> getAllStructures() {
        // The chunk count is only the starting capacity; each land can add any number of
        // structures.
        List<Structure> structures = new ArrayList<>(claimedChunks.size());
        for (Land land : getLands()) {
            structures.addAll(land.getStructures().values());
        }
        return structures;
    }

    /**
     * To send a relationship request to another kingdom
     *
     * @param by         the player who sent the request
     * @param to         the kingdom who that the request was sent to
     * @param with       the relationship type
     * @param expiration the expiration of the request
     * @throws NullPointerException if `to` or `with` is null
     */
    public @NonNull GroupRelationshipRequestEvent sendRelationshipRequest(@Nullable KingdomPlayer by, @NonNull Kingdom to, @NonNull KingdomRelation with, long expiration) {
        // Asking for the relation the two kingdoms already have returns a cancelled event without
        // firing it. Otherwise the event is fired and, if not cancelled, the request is stored in
        // the target kingdom's request map under this kingdom's ID, replacing any earlier request
        // from this kingdom. A null sender is stored as a null player ID.
        Objects.requireNonNull(to, "Cannot send relationship request to null kingdom");
        Objects.requireNonNull(with, "Cannot have null relations");

        GroupRelationshipRequestEvent event = new GroupRelationshipRequestEvent(this, to, with, by);
        // The comparison uses getRelationWith, so kingdoms in the same nation already count as
        // NATION here.
        if (getRelationWith(to) == with) {
            event.setCancelled(true);
            return event;
        }

        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        KingdomRelationshipRequest request = new KingdomRelationshipRequest(with, by == null ? null : by.getId(), expiration);
        to.relationshipRequests.put(this.id, request);
        return event;
    }

    /**
     * To send a relationship request to another kingdom with the default expiration time
     *
     * @param by   the player who sent the request
     * @param to   the kingdom who that the request was sent to
     * @param with the relationship type
     * @throws NullPointerException if `to` or `with` is null
     */
    public @NonNull GroupRelationshipRequestEvent sendRelationshipRequest(@Nullable KingdomPlayer by, @NonNull Kingdom to, @NonNull KingdomRelation with) {
        // Passes the configured request expiration, read with getTimeMillis, straight through to
        // the full overload.
        return sendRelationshipRequest(by, to, with, KingdomsConfig.Relations.REQUEST_EXPIRATION.getManager().getTimeMillis());
    }

    /**
     * Returns the owner field kept by Group, which may be null.
     */
    public @Nullable UUID getKingId() {
        return owner;
    }

    @Override
    public @NonNull List<KingdomPlayer> getKingdomPlayers() {
        return getMembers(kp -> kp);
    }

    /**
     * Resolves each member UUID to a KingdomPlayer, maps it through modifier and skips null
     * results; getOnlineMembers relies on this, because Bukkit.getPlayer returns null for offline
     * players. A member whose own kingdom ID differs from this kingdom's is removed from members
     * through the iterator during the loop, so this call can shrink the member set.
     */
    public <T> @NonNull List<T> getMembers(@NonNull Function<@NonNull KingdomPlayer, @Nullable T> modifier) {
        List<T> list = new ArrayList<>(members.size());
        for (Iterator<UUID> it = members.iterator(); it.hasNext(); ) {
            UUID uuid = it.next();
            KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(uuid);
            if (!this.id.equals(kingdomPlayer.getKingdomId())) {
                CheckupHandler.auto("Corrupted player ID found in kingdom '" + name + "' (" + id + "), actual kingdom ID: " + kingdomPlayer.getKingdomId() + ". This has been automatically fixed.");
                it.remove();
                continue;
            }

            T modified = modifier.apply(kingdomPlayer);
            if (modified == null) continue;
            list.add(modified);
        }

        return list;
    }

    /**
     * Get's all the lands a kingdom owns.
     *
     * @return a list of all kingdom lands. Doesn't return null
     * <p>
     * if kingdom does not own any land, an empty list will be returned
     */
    public @NonNull List<Land> getLands() {
        // Resolves each claimed chunk to its Land and keeps only those whose Land exists and names
        // this kingdom's ID. The others are reported through CheckupHandler, collected, and
        // removed from claimedChunks after the loop rather than while the set is being iterated,
        // so each call may shrink the claim set.
        List<SimpleChunkLocation> faultlands = new ArrayList<>();

        List<Land> lands = new ArrayList<>(claimedChunks.size());
        for (SimpleChunkLocation chunk : claimedChunks) {
            Land land = chunk.getLand();
            if (land == null || !id.equals(land.getKingdomId())) {
                CheckupHandler.auto("&cDetected unknown land at " + chunk + " in kingdom " + name + " (" + id + ") Removing now...");
                faultlands.add(chunk);
                continue;
            }
            lands.add(land);
        }

        if (!faultlands.isEmpty())
            claimedChunks.removeAll(faultlands);

        return lands;
    }

    /**
     * Claim a land for a kingdom
     *
     * @param location the location to claim
     * @param by       the player who initiated the claiming
     * @param reason   the reason for the claiming
     * @return the claim event
     */
    public @NonNull ClaimLandEvent claim(@NonNull SimpleChunkLocation location, @NonNull KingdomPlayer by, ClaimLandEvent.Reason reason) {
        // Always asks the claimer's records to be updated by passing updateClaims as true.
        return claim(Collections.singleton(location), by, reason, true);
    }

    /**
     * Claim a land for a kingdom
     *
     * @param locations    the locations to claim
     * @param by           the player who initiated the claiming
     * @param reason       the reason for the claiming
     * @param updateClaims should it update lands in players
     * @return the claim event
     * @throws NullPointerException     if `reason` or `locations` is null
     * @throws IllegalArgumentException if the locations is empty
     */
    public @NonNull ClaimLandEvent claim(@NonNull Set<SimpleChunkLocation> locations, @Nullable KingdomPlayer by, ClaimLandEvent.@NonNull Reason reason, boolean updateClaims) {
        // Fires ClaimLandEvent first; the location set read back from the event then replaces the
        // argument. An existing Land that is already claimed makes Validate fail partway through
        // the loop, after earlier chunks in the set have been assigned; a chunk with no Land gets
        // a new one. Each claimed Land receives this kingdom's ID, the claimer if there is one,
        // and the current time as its since value.
        Objects.requireNonNull(locations, "Cannot claim null location");
        Objects.requireNonNull(reason, "Claiming reason cannot be null");
        if (locations.isEmpty()) throw new IllegalArgumentException("Claim lands list is empty");

        ClaimLandEvent event = new ClaimLandEvent(by, this, locations, reason);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        locations = event.getLandLocations();
        for (Iterator<SimpleChunkLocation> it = locations.iterator(); it.hasNext(); ) {
            SimpleChunkLocation location = it.next();
            Land land = Land.getLand(location);
            if (land != null) {
                Validate.isTrue(!land.isClaimed(), "Land already claimed at: " + location + " while attempting to claim for " + name + " (" + id + ')');
            } else {
                land = new Land(this, location);
            }

            land.setKingdom(id);
            if (by != null) land.setClaimedBy(by.getId());
            land.setSince(System.currentTimeMillis());
            claimedChunks.add(location);
        }

        // The claimer's own claim records are updated once for the whole set after all lands are
        // assigned; with a null claimer, no player record is touched.
        if (by != null) by.processClaims(locations, true, updateClaims);
        return event;
    }

    /**
     * Unclaim a land from a kingdom
     *
     * @param locations    the locations to unclaim
     * @param by           the player who initiated the claiming
     * @param reason       the reason for claiming
     * @param updateClaims should it update lands in players
     * @return the unclaim event
     * @throws IllegalArgumentException if locations is empty
     * @throws IllegalArgumentException if this kingdom does not own one of the lands
     */
    public @NonNull UnclaimLandEvent unclaim(@NonNull Set<SimpleChunkLocation> locations, @Nullable KingdomPlayer by, UnclaimLandEvent.@NonNull Reason reason, boolean updateClaims) {
        // Fires UnclaimLandEvent and, unless it is cancelled, processes the set read back from the
        // event. The claimer's records are updated before any chunk is released. A location this
        // kingdom does not hold throws IllegalArgumentException at that point, after earlier
        // locations in the set have already been unclaimed.
        if (locations.isEmpty()) throw new IllegalArgumentException("Unclaim lands list is empty");

        UnclaimLandEvent event = new UnclaimLandEvent(by, this, locations, reason);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        locations = event.getLandLocations();
        if (by != null) by.processClaims(locations, false, updateClaims);

        for (SimpleChunkLocation location : locations) {
            if (!claimedChunks.remove(location))
                throw new IllegalArgumentException("This kingdom didn't claim: " + location);

            // With HOME_CLAIMED enabled, the check compares chunks, so a kingdom or nation home
            // anywhere inside the released chunk is cleared; the kingdom's home is cleared through
            // setHome, which fires KingdomSetHomeEvent.
            if (KingdomsConfig.HOME_CLAIMED.getBoolean()) {
                if (this.home != null && SimpleChunkLocation.of(this.home).equals(location))
                    this.setHome(null, by);
                Nation nation = getNation();

                if (nation != null) {
                    ImmutableLocation nationHome = ImmutableLocation.of(nation.getHome());
                    if (nationHome != null && SimpleChunkLocation.of(nationHome).equals(location))
                        nation.setHome(null, by);
                }
            }

            // The Land must still exist; a null Land throws NullPointerException naming the chunk
            // and the kingdom. The original claimer's personal claim list loses the chunk before
            // silentUnclaim releases the land.
            Land land = Objects.requireNonNull(location.getLand(), () -> {
                return "for land " + location + " kingdom " + name;
            });

            if (land.getClaimedBy() != null) {
                KingdomPlayer claimer = KingdomPlayer.getKingdomPlayer(land.getClaimedBy());
                claimer.getClaims().remove(location);
            }
            land.silentUnclaim();
        }
        return event;
    }

    /**
     * Starts from the map Group returns and removes entries whose kingdom can no longer be found,
     * so relations with deleted kingdoms drop out of the result.
     */
    @Override
    public @NonNull Map<UUID, KingdomRelation> getRelations() {
        Map<UUID, KingdomRelation> relations = super.getRelations();
        relations.keySet().removeIf(id -> Kingdom.getKingdom(id) == null);
        return relations;
    }

    @Nonnull
    public UnclaimLandEvent unclaimIf(@Nullable KingdomPlayer by, UnclaimLandEvent.Reason reason, @Nullable Predicate<Land> predicate) {
        // Collects the locations of lands that pass the predicate, or of all lands when it is
        // null, and unclaims them with updateClaims set to true. If nothing matches, the empty set
        // makes unclaim throw IllegalArgumentException. Because it uses getLands, faulty chunks
        // are pruned first.
        Objects.requireNonNull(reason, "Unclaim reason cannot be null");

        Set<SimpleChunkLocation> locations = new HashSet<>();
        for (Land land : getLands()) {
            if (predicate != null && !predicate.test(land)) continue;
            locations.add(land.getLocation());
        }
        return unclaim(locations, by, reason, true);
    }

    /**
     * Gets an unmodifiable view of all claimed locations of this kingdom
     *
     * @return set of all locations
     */
    public @NonNull @Unmodifiable Set<SimpleChunkLocation> getLandLocations() {
        // The view is backed by claimedChunks, so later claims and unclaims show through it.
        return Collections.unmodifiableSet(claimedChunks);
    }

    /**
     * Gets the modifiable set of claimed chunks of this kingdom
     *
     * @return set of all locations
     */

    @ApiStatus.Internal
    public @NonNull Set<SimpleChunkLocation> unsafeGetLandLocations() {
        // Returns the live set; changes made through it skip the events and the Land updates that
        // claim and unclaim perform.
        return claimedChunks;
    }


    /**
     * Offline members map to null and are skipped by getMembers.
     */
    @Override
    public @NonNull List<Player> getOnlineMembers() {
        return getMembers(kp -> Bukkit.getPlayer(kp.getId()));
    }


    /**
     * Every valid member gives an entry, since Bukkit.getOfflinePlayer does not return null.
     */
    @Override
    public @NonNull List<OfflinePlayer> getPlayerMembers() {
        return getMembers(kp -> Bukkit.getOfflinePlayer(kp.getId()));
    }


    /**
     * Renames a kingdom to a new name and update caches.
     *
     * @param newName the new kingdom name
     * @param by      the initiator player. Null for server initiation
     * @return the rename event
     * @throws IllegalArgumentException if newName is null or empty
     */
    @Override
    public GroupRenameEvent rename(@NonNull String newName, @Nullable KingdomPlayer by) {
        // The KingdomManager is told about the new name while this object still carries the old
        // one, and the name field changes only afterward; a cancelled event leaves both untouched.
        Validate.notEmpty(newName, "Cannot rename kingdom to null or empty name");
        GroupRenameEvent event = new GroupRenameEvent(this, newName, by);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        KingdomsDataCenter.get().getKingdomManager().renameKingdom(this, newName);
        setName(newName);
        return event;
    }

    /**
     * Relations are decided in this order: null gives NEUTRAL, the same ID gives SELF, and a
     * shared nation gives NATION unless PRIORITIZE_KINGDOM_RELATIONS is on and a relation is
     * stored. Otherwise the stored relation or NEUTRAL is returned. For example, two kingdoms in
     * one nation with a stored relation R get NATION when the option is off and R when it is on.
     */
    public @NonNull KingdomRelation getRelationWith(@Nullable Kingdom kingdom) {
        if (kingdom == null) return KingdomRelation.NEUTRAL;
        if (this.id.equals(kingdom.id)) return KingdomRelation.SELF;
        if (nationId != null && nationId.equals(kingdom.nationId)) {
            if (KingdomsConfig.Relations.PRIORITIZE_KINGDOM_RELATIONS.getManager().getBoolean()) {
                // If there is no kingdom relation, it's treated as a nation relation
                KingdomRelation relation = relations.get(kingdom.id);
                if (relation != null) return relation;
            }
            return KingdomRelation.NATION;
        }

        KingdomRelation relation = relations.get(kingdom.id);
        return relation == null ? KingdomRelation.NEUTRAL : relation;
    }


    /**
     * @param reason  the reason for disbanding, the event is only called if this is not null
     * @param cleanup if not null, it's run before the kingdom's members, lands and relations are removed
     */
    @Override
    public KingdomDisbandEvent disband(GroupDisband.@Nullable Reason reason, @Nullable Runnable cleanup) {
        // The event is built every time but fired only when a reason is given, so a null reason
        // disbands without listeners seeing the event. The steps run in order: cleanup, nation
        // handling, members, lands, relations, cache removal and database deletion. If this
        // kingdom is its nation's capital, the whole nation is disbanded with the same reason;
        // otherwise only this kingdom's ID leaves the nation's member set.
        KingdomDisbandEvent event = new KingdomDisbandEvent(this, reason);
        if (reason != null) Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;


        if (cleanup != null) cleanup.run();

        Nation nation = getNation();
        if (nation != null) {
            if (nation.getCapitalId().equals(id)) nation.disband(reason);
            else nation.unsafeGetMembers().remove(id);
        }

        // Remove all members including the king
        for (UUID uuid : members) {
            // Each member leaves silently inside the loop, and the set is cleared in one step
            // afterward rather than altered while it is being iterated.
            KingdomPlayer member = KingdomPlayer.getKingdomPlayer(uuid);
            member.silentlyLeaveKingdom();
        }
        members.clear();

        // Lands are released with silentUnclaim, so no UnclaimLandEvent is fired here and the
        // claimers' personal claim lists are not updated the way unclaim updates them.
        for (SimpleChunkLocation chunk : claimedChunks) {
            Land land = chunk.getLand();
            if (land != null)
                land.silentUnclaim();
        }
        claimedChunks.clear();

        // Only the other side of each relation is removed: each related kingdom drops this
        // kingdom's ID from its own map.
        for (Map.Entry<UUID, KingdomRelation> entry : relations.entrySet()) {
            Kingdom related = getKingdom(entry.getKey());
            if (related != null)
                related.relations.remove(this.id);
        }

        // The kingdom is removed from the cache before it is deleted from the database by ID.
        KingdomManager kingdomManager = KingdomsDataCenter.get().getKingdomManager();

        // Cleanup cache:
        kingdomManager.remove(this);

        // Delete Database
        kingdomManager.delete(id);
        return event;
    }

    /**
     * Checks if this kingdom has the given relation attribute with another kingdom
     *
     * @param other     the other kingdom
     * @param attribute the attribute to check
     * @return true if the attribute applies, otherwise false
     */
    public boolean hasAttribute(@Nullable Kingdom other, RelationAttribute attribute) {
        return attribute.hasAttribute(this, other);
    }

    /**
     * Resolves the owner UUID through KingdomPlayer.getKingdomPlayer on each call.
     */
    public @NonNull KingdomPlayer getKing() {
        return KingdomPlayer.getKingdomPlayer(owner);
    }

    public KingdomKingChangeEvent setKing(@NonNull KingdomPlayer player, KingdomKingChangeEvent.@Nullable Reason reason) {
        // The event is fired only when a reason is given, and the new king read from the event,
        // which may differ from the argument, is the one promoted. A single
        // PlayerRankChangeContext first grants the highest rank in this kingdom and then in the
        // nation, if there is one. The owner field is switched only after all rank changes.
        Objects.requireNonNull(player, "Cannot set a null player as a king");
        KingdomKingChangeEvent event = new KingdomKingChangeEvent(this, player, reason);
        if (reason != null) Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        Nation nation = getNation();

        KingdomPlayer current = KingdomPlayer.getKingdomPlayer(owner);
        KingdomPlayer newKing = event.getNewKing();
        PlayerRankChangeContext context;

        // New king
        (context = new PlayerRankChangeContext(this, RankIdentifier.highestRank())).setByPlayer(current);
        context.setIgnoreChecks(true);
        context.setEventModifier(c -> c.setCancelled(true));
        newKing.changeRank(context);

        if (nation != null) {
            context.setGroup(nation);
            newKing.changeRank(context);
        }

        // The old king is demoted only if he still has a kingdom and a rank. The same context is
        // changed rather than rebuilt, so it keeps the by-player and ignore-checks settings from
        // above; only its group and target rank are switched, and the demotion is applied in the
        // kingdom and then in the nation.
        if (current.hasKingdom() && current.getRank() != null) {
            // Old king
            context.setGroup(this);
            context.setNewRank(RankIdentifier.demote());
            current.changeRank(context);

            if (nation != null) {
                context.setGroup(nation);
                current.changeRank(context);
            }
        }

        owner = newKing.getId();
        return event;
    }

    /**
     * Works on a fresh list from getLands, so removing non-invaded lands through the iterator does
     * not touch claimedChunks.
     */
    public @NonNull List<Land> getLandsUnderAttack() {
        List<Land> lands = getLands();
        Iterator<Land> it = lands.iterator();
        while (it.hasNext()) {
            Land land = it.next();
            if (!land.isBeingInvaded())
                it.remove();
        }
        return lands;
    }

    public boolean isBeingInvaded() {
        // This reads claimedChunks directly and skips a chunk without a Land, as getLands does.
        for (SimpleChunkLocation loc : claimedChunks) {
            Land land = loc.getLand();
            if (land != null && land.isBeingInvaded())
                return true;
        }
        return false;
    }

    /**
     * Renames the node in the rank map, then moves every valid member holding the old node onto
     * the new one with unsafeSetRank.
     */
    @Override
    public void updateRankNode(@NonNull String from, @NonNull String to) {
        this.ranks.updateNode(from, to);
        for (KingdomPlayer player : getKingdomPlayers()) {
            if (from.equals(player.getRankNode())) {
                player.unsafeSetRank(to);
            }
        }
    }

    /**
     * Only members with an active invasion appear as keys; members without one are left out rather
     * than mapped to null.
     */
    public @NonNull Map<KingdomPlayer, Invasion> getInvasions() {
        Map<KingdomPlayer, Invasion> invasions = new HashMap<>();
        for (KingdomPlayer kp : getKingdomPlayers()) {
            Invasion invasion = kp.getInvasion();
            if (invasion != null) invasions.put(kp, invasion);
        }
        return invasions;
    }

    public boolean isInvading() {
        return getKingdomPlayers().stream().anyMatch(KingdomPlayer::isInvading);
    }

    public NationLeaveEvent leaveNation(LeaveReason reason) {
        // Throws NullPointerException before any event when the kingdom has no resolvable nation.
        // After the event, the kingdom leaves the nation's member set, its nation ID is cleared
        // and every member's national rank is reset to null.
        Nation nation = Objects.requireNonNull(getNation(), "Kingdom is not in a nation to leave");

        NationLeaveEvent event = new NationLeaveEvent(this, nation, reason);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        nation.unsafeGetMembers().remove(id);
        this.nationId = null;
        getKingdomPlayers().forEach(kp -> kp.unsafeSetNationalRank(null));
        return event;
    }

    /**
     * Appends this kingdom's fields after the Group data in a fixed order, each through the
     * compress helpers; the upgrade maps add only their values. Each invite code adds its code,
     * uses, the hash of usedBy, creation time, expiration and creator joined together. Reordering
     * or adding parts changes the resulting string for every kingdom.
     */
    @Override
    public @NonNull String getCompressedData() {
        return super.getCompressedData()
                + this.compressString(lore)
                + this.compressString(championType)
                + this.compressUUID(nationId)
                + maxLandsModifier
                + lastInvasion
                + this.compressBoolean(pacifist)
                + this.compressCollection(miscUpgrades.values(), n -> n.toString())
                + this.compressCollection(championUpgrades.values(), n -> n.toString())
                + this.compressCollection(powerups.values(), n -> n.toString())
                + this.compressMap(challenges, 0, UUID::hashCode, l -> l.toString())
                + this.compressInventory(nexusChest)
                + this.compressMap(nationInvites, nationInvites.size(), KingdomsObject::compressUUID, KingdomRequest::hashCode)
                + this.compressCollection(claimedChunks, l -> l.getCompressedData())
                + this.compressCollection(inviteCodes.values(), c -> c.getCode()+c.getUses()+c.getUsedBy().hashCode()+c.getCreatedAt()+c.getExpiration()+c.getCreatedBy())
                ;
    }

    @Override
    public String toString() {
        return "Kingdom" + "[" + "ID: " + this.id + ", Name: " + this.name + ']';
    }

    /**
     * Unlike isBeingInvaded, this goes through getLands, so it also prunes faulty chunks and
     * ignores lands owned by another kingdom.
     */
    public boolean isUnderAttack() {
        return getLands().stream().anyMatch(Land::isBeingInvaded);
    }

    @Override
    public @NonNull KingdomSetHomeEvent setHome(@Nullable Location home, @Nullable KingdomPlayer by) {
        // Setting the current value again returns a cancelled event without firing it. On success,
        // the change is logged with the actor's name, or "Unknown" for a null actor, and the
        // stored home becomes an ImmutableLocation of the location read back from the event. The
        // local name holds the actor's name and shadows the field, which is why the kingdom name
        // is read through this.name.
        KingdomSetHomeEvent event = new KingdomSetHomeEvent(this, home, by);
        if (Objects.equals(this.home, home)) {
            event.setCancelled(true);
            return event;
        }

        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            String name = by == null ? "Unknown" : by.getOfflinePlayer().getName();
            String msg = "Home of kingdom '" + this.name + "' (" + this.id + ") has been changed by " + name + " from '" + event.getOldLocation() + " -> " + event.getNewLocation();
            KingdomsLogger.getMain().log(msg, true);
            this.home = ImmutableLocation.of(event.getNewLocation());
        }
        return event;
    }

    public @Nullable String getLore() {
        return lore;
    }

    public KingdomLoreChangeEvent setLore(@Nullable String lore, KingdomPlayer by) {
        // Follows the same pattern as setHome: an unchanged value returns a cancelled event
        // without firing it, and the stored lore is the one read back from the event.
        KingdomLoreChangeEvent event = new KingdomLoreChangeEvent(this, lore, by);
        if (Objects.equals(this.lore, lore)) {
            event.setCancelled(true);
            return event;
        }

        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        this.lore = event.getNewLore();
        return event;
    }

    public boolean isPacifist() {
        return pacifist;
    }

    /**
     * Changes the flag directly, without firing an event.
     */
    public void setPacifist(boolean pacifist) {
        this.pacifist = pacifist;
    }

    public @NonNull Map<Namespace, Integer> getMiscUpgrades() {
        // Returns the live map; edits made through it change levels without going through
        // setUpgradeLevel.
        return miscUpgrades;
    }

    public void setMiscUpgrades(@NonNull Map<Namespace, Integer> miscUpgrades) {
        this.miscUpgrades = Objects.requireNonNull(miscUpgrades, "Misc upgrades cannot be null");
    }

    public @NonNull Map<Powerup, Integer> getPowerups() {
        return powerups;
    }

    public void setPowerups(Map<Powerup, Integer> powerups) {
        Objects.requireNonNull(powerups, "Powerups cannot be null");
        this.powerups = powerups;
    }

    public @NonNull Map<ChampionUpgrade, Integer> getChampionUpgrades() {
        return championUpgrades;
    }

    public void setChampionUpgrades(@NonNull Map<ChampionUpgrade, Integer> championUpgrades) {
        this.championUpgrades = Objects.requireNonNull(championUpgrades, "Champion upgrades cannot be null");
    }


    public int getUpgradeLevel(@NonNull KingdomUpgrade upgrade) {
        // Dispatches by upgrade type; misc upgrades are looked up by namespace, and a missing
        // entry counts as level 0. Any other KingdomUpgrade type throws IllegalArgumentException.
        if (upgrade instanceof ChampionUpgrade)
            return championUpgrades.getOrDefault(upgrade, 0);

        if (upgrade instanceof MiscUpgrade)
            return miscUpgrades.getOrDefault(((MiscUpgrade) upgrade).getNamespace(), 0);

        if (upgrade instanceof Powerup)
            return powerups.getOrDefault(upgrade, 0);

        throw new IllegalArgumentException("Unknown upgrade type: " + upgrade);
    }

    public long getUpgradeCost(@NonNull KingdomUpgrade upgrade) {
        // The cost formula sees this kingdom as context and the current level as the raw "lvl"
        // placeholder; the result is truncated to long, so 149.9 becomes 149.
        return (long) upgrade.getUpgradeCost(new PlaceholderContextBuilder().withContext(this).raw("lvl", getUpgradeLevel(upgrade)));
    }

    public void setUpgradeLevel(@NonNull KingdomUpgrade upgrade, int level) {
        // Stores the level as given, without range checks; a CHEST_SIZE change does not resize the
        // nexus chest until updateChest runs. Unknown types throw UnsupportedOperationException
        // here, not IllegalArgumentException as in getUpgradeLevel.
        Objects.requireNonNull(upgrade, "Cannot upgrade null upgrade type");

        if (upgrade instanceof ChampionUpgrade) {
            championUpgrades.put((ChampionUpgrade) upgrade, level);
            return;
        }

        if (upgrade instanceof MiscUpgrade) {
            miscUpgrades.put(((MiscUpgrade) upgrade).getNamespace(), level);
            return;
        }

        if (upgrade instanceof Powerup) {
            powerups.put((Powerup) upgrade, level);
            return;
        }

        throw new UnsupportedOperationException("Unknown kingdom upgrade: " + upgrade + " (" + upgrade.getClass().getName() + ')');
    }

    public boolean isStrongerThan(Kingdom other) {
        // Evaluates the configured strength-comparison condition with this kingdom as the main
        // context and other as the second.
        return ConditionProcessor.process(KingdomsConfig.Invasions.STRENGTH_COMPARISON.getManager().getCondition(), new PlaceholderContextBuilder().withContext(this).other(other));
    }

    /**
     * Gets the champion section from champion-upgrades.yml of the given kingdom's champion type
     * <p>
     * If the champion type is not found in config, you will get the default catch-all type.
     */
    public ConfigAccessor findChampionSection() {
        // Looks up the section named by championType under 'champions', and a missing 'champions'
        // section throws. When the named section is absent, the string stored under
        // 'champions.default' names the fallback, championType is set to it for good, and that
        // section must exist or a NullPointerException is thrown.
        ConfigAccessor champions = Objects.requireNonNull(KingdomsConfig.CHAMPION_UPGRADES.accessor().noDefault().gotoSection("champions"), "'champions' section not found in champion-upgrades.yml");

        ConfigAccessor champion = champions.gotoSection(championType);
        if (champion == null) {
            String defaultChampionType = champions.getString("default");
            KLogger.debug(KingdomsDebug.CHAMPION_UNKNOWN$TYPES, () -> "Couldn't find default champion type '" + championType + "' for kingdom " + getName() + " reverting back to '" + defaultChampionType + '\'');
            setChampionType(defaultChampionType);
            champion = Objects.requireNonNull(champions.gotoSection(defaultChampionType), () -> {
                return "The default champion type not found in champion-upgrades.yml: " + defaultChampionType;
            });
        }
        return champion;
    }

    public @NonNull Creature spawnChampion(@NonNull Location loc) {
        // MythicMobs is used only when the base section names a mob and the service is available;
        // otherwise the entity is spawned from the base section through XEntity. Equipment,
        // health, strength and speed below are applied only when the base section names no mythic
        // mob.
        Objects.requireNonNull(loc, "Cannot spawn champion at null location");

        ConfigSection champion = findChampionSection().getSection();
        ConfigSection base = champion.getSection("base");
        String mm = base.getString("mythicmob");
        int equipmentTier = getUpgradeLevel(ChampionUpgrade.EQUIPMENT);

        boolean customMM = mm != null;
        Creature creature;
        if (customMM && SoftService.MYTHIC_MOBS.isAvailable()) {
            ServiceMythicMobs mythicMobs = (ServiceMythicMobs) SoftService.MYTHIC_MOBS.getService();
            creature = (Creature) mythicMobs.spawnMythicMob(loc, mm, equipmentTier);
        } else {
            creature = (Creature) XEntity.spawn(loc, base.toBukkitConfigurationSection());
        }

        creature.setCustomName(MessageCompiler.compile(base.getString("name")).buildPlain(new MessageBuilder().withContext(this)));

        if (!customMM) {
            if (equipmentTier > 0) {
                // The equipment section key is the tier written as a string, so tier 3 reads
                // levels.3; a missing section is skipped.
                ConfigSection equipment = champion.getSection("levels", String.valueOf(equipmentTier)).getSection();
                if (equipment != null) {
                    XEntity.edit(creature, equipment.toBukkitConfigurationSection());
                }
            }

            double maxHealth = ChampionUpgrade.HEALTH.getScaling(this);
            // Max health is set before current health, because Bukkit rejects a current health
            // above the maximum. An IllegalArgumentException is logged with a spigot.yml hint when
            // its message mentions the range, and it is rethrown either way.
            creature.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(maxHealth);
            try {
                creature.setHealth(maxHealth);
            } catch (IllegalArgumentException ex) {
                if (ex.getMessage().contains("must be between")) {
                    KLogger.error("Mob healths must be between 0 and 2048, the value you used for the champion is " + maxHealth + ". If you wish to use higher values, you must change 'settings -> attribute -> maxHealth -> max' in spigot.yml to a higher value.");
                }
                throw ex;
            }

            int str = getUpgradeLevel(ChampionUpgrade.STRENGTH);
            if (str > 0) {
                // Strength lasts 2,000 ticks and uses the upgrade level directly as the amplifier;
                // since amplifier 0 is effect level I, upgrade level 1 gives Strength II.
                creature.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, 2_000, str));
            }

            int speedLevel = getUpgradeLevel(ChampionUpgrade.SPEED);
            if (speedLevel > 0) {
                // Speed lasts Integer.MAX_VALUE ticks with an amplifier of the SPEED scaling minus
                // one, truncated; a scaling of 2 gives amplifier 1, which is Speed II.
                creature.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE,
                        (int) ChampionUpgrade.SPEED.getScaling(this)-1));
            }
        }

        KLogger.debug(KingdomsDebug.CHAMPION_SPAWN, () ->
                "Spawning champion for " + name + " kingdom: MM=" + mm + ", level=" + equipmentTier + ", type=" + championType
        );
        return creature;
    }

    public @NonNull Inventory getNexusChest() {
        return nexusChest;
    }

    public void setNexusChest(@NonNull Inventory nexusChest) {
        // Replaces the chest reference without copying items or checking its size against
        // CHEST_SIZE.
        this.nexusChest = nexusChest;
    }

    public long getLastInvasion() {
        return lastInvasion;
    }

    public void setLastInvasion(long lastInvasion) {
        this.lastInvasion = lastInvasion;
    }

    @Override
    public double getMight() {
        return MathUtils.eval(KingdomsConfig.TOP_KINGDOMS_MIGHT.getString(), this);
    }

    /**
     * Get's the ID of the nation kingdom is in
     *
     * @return a nation id or null if the kingdom is not in a nation
     */
    public @Nullable UUID getNationId() {
        return nationId;
    }

    @Override
    public @Nullable Nation getNation() {
        // A nationId with no matching nation is reported and cleared, so this getter can change
        // state, and hasNation returns false afterward.
        if (nationId == null) return null;
        Nation nation = Nation.getNation(nationId);
        if (nation == null) {
            MessageHandler.sendConsolePluginMessage("&4Invalid nation data for &e" + name + " (" + id + ") &4kingdom. Removing data...");
            this.nationId = null;
            return null;
        }
        return nation;
    }

    public void setNation(@Nullable UUID nationId) {
        this.nationId = nationId;
    }

    @Override
    public @NonNull String getTaxOrDefault() {
        // A null kingdom tax falls back to the configured default member equation; the field
        // itself is not changed here.
        return tax == null ? KingdomsConfig.TAX_KINGDOMS_MEMBERS_DEFAULT_EQUATION.getString() : tax;
    }

    /**
     * This does not calculate kingdom members taxes
     *
     * @return kingdom tax
     */
    @Override
    public double calculateTax() {
        // The pacifism factor is evaluated only for pacifist kingdoms and is 0 otherwise, then
        // passed to the scaling equation as "pacifism_factor".
        String taxEqu = KingdomsConfig.TAX_KINGDOMS_SCALING.getString();
        double factor = pacifist ? MathUtils.eval(KingdomsConfig.TAX_KINGDOMS_PACIFISM_FACTOR.getString(), this) : 0;
        return MathUtils.eval(taxEqu, this, "pacifism_factor", factor, "pacifism_factor", factor);
    }

    public double getTax(@NonNull OfflinePlayer player) {
        // Returns 0 when no bank service is available. The kingdom's equation is evaluated with
        // the player's balance as "money". If that throws, the kingdom's tax field is overwritten
        // with the default equation and evaluation is retried, so one failure replaces a custom
        // equation for good. If the default also throws, both stack traces are printed and 0 is
        // returned.
        if (!ServiceHandler.bankServiceAvailable()) return 0.0d;

        double playerMoney = ServiceVault.getMoney(player);
        try {
            return MathUtils.eval(getTaxOrDefault(), player, "money", playerMoney, "money", playerMoney);
        } catch (Exception ex) {
            tax = KingdomsConfig.TAX_KINGDOMS_MEMBERS_DEFAULT_EQUATION.getString();
            try {
                return MathUtils.eval(tax, player, "money", playerMoney, "money", playerMoney);
            } catch (Exception ex2) {
                MessageHandler.sendConsolePluginMessage("&cCould not use the default tax equation to get tax for &e" + player.getName() + " (" + player.getUniqueId() + ")  " +
                        "&cin kingdom &e" + name + " (" + id + "):");
                ex.printStackTrace();
                ex2.printStackTrace();
                return 0.0d;
            }
        }
    }

    /**
     * Pay the tax of a player and updates the bank of this kingdom
     *
     * @return whether the full tax could be paid, and the paid amount
     */
    public @NonNull Pair<Boolean, Double> payTaxes(@NonNull OfflinePlayer player) {
        double tax = getTax(player);
        // A zero tax reports full payment without touching the balance. A player who cannot cover
        // the tax pays everything they have, and the result is false with that amount; for
        // example, a balance of 40 against a tax of 100 moves 40 into the bank.
        if (tax == 0.0d) return Pair.of(true, 0.0d);

        double money = ServiceVault.getMoney(player);
        if (money - tax < 0.0d) {
            this.bank += money;
            ServiceVault.withdraw(player, money);
            return Pair.of(false, money);
        }

        double bankLimit = KingdomsConfig.ECONOMY_BANK_LIMIT_KINGDOMS.getDouble();
        // The tax is cut to what fits under the bank limit; for example, bank 900, limit 1,000 and
        // tax 150 withdraws 100; a bank already past the limit takes nothing.
        if (this.bank + tax > bankLimit) {
            tax = Math.max(0, bankLimit - this.bank);
        }
        this.bank += tax;

        ServiceVault.withdraw(player, tax);
        return Pair.of(true, tax);
    }

    public boolean isInSameNationAs(@Nullable Kingdom other) {
        // Both kingdoms must be in a nation, so two kingdoms without one are never reported as
        // sharing a nation.
        return nationId != null && other != null && other.nationId != null && FastUUID.equals(nationId, other.nationId);
    }

    public NationJoinEvent joinNation(@NonNull Nation nation, KingdomPlayer who) {
        // Fires NationJoinEvent first. On success, the kingdom leaves its previous nation's member
        // set, takes the new nation's ID, is added to that nation's member set, and every member's
        // national rank is reset to null.
        NationJoinEvent event = new NationJoinEvent(nation, this, who);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        if (this.hasNation()) {
            Nation oldNation = getNation();
            oldNation.unsafeGetMembers().remove(this.id);
        }

        this.nationId = nation.getId();
        nation.unsafeGetMembers().add(this.id);
        getKingdomPlayers().forEach(kp -> kp.unsafeSetNationalRank(null));

        return event;
    }

    public @NonNull Map<UUID, KingdomInvite> getNationInvites() {
        return nationInvites;
    }

    public void setNationInvites(@NonNull Map<UUID, KingdomInvite> nationInvites) {
        this.nationInvites = nationInvites;
    }

    public int getMaxLandsModifier() {
        return maxLandsModifier;
    }

    public void setMaxLandsModifier(int maxLandsModifier) {
        this.maxLandsModifier = maxLandsModifier;
    }

    public @NonNull String getChampionType() {
        return championType;
    }

    public void setChampionType(@NonNull String championType) {
        // Null throws NullPointerException; the value is not checked against the champion config,
        // which findChampionSection resolves later.
        this.championType = Objects.requireNonNull(championType, "Champion type cannot be null");
    }

    public double getPower() {
        // Sums the power of every valid member; through getMembers, this also prunes mismatched
        // members.
        double power = 0;
        for (KingdomPlayer player : getKingdomPlayers()) {
            power += player.getPower();
        }
        return power;
    }

    public boolean canBeOverclaimed() {
        // True while member power is below the max claims for the "default" world; for example,
        // power 8 against 10 max claims can be overclaimed.
        return getPower() < getMaxClaims();
    }

    public Map<UUID, Long> getChallenges() {
        // An empty map is returned without reading the config. Otherwise, entries older than the
        // configured duration are removed in place, so with a one-hour duration a challenge
        // created two hours ago is dropped.
        if (challenges.isEmpty()) return challenges;

        // Delete expired challenges
        long duration = KingdomsConfig.Invasions.CHALLENGES_DURATION.getManager().getTimeMillis();
        for (Iterator<Long> it = challenges.values().iterator(); it.hasNext(); ) {
            long created = it.next();
            long now = System.currentTimeMillis();
            if (now < created) continue; // Created in the future
            long diff = now - created;

            if (diff > duration) it.remove();
        }

        return challenges;
    }

    public void setChallenges(Map<UUID, Long> challenges) {
        this.challenges = challenges;
    }

    @Override
    public @NonNull Kingdom getKingdom() {
        return this;
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public Group getGroup() {
        return this;
    }
}
