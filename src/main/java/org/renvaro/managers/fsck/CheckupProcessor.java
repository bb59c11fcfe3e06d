/*
 * Runs a consistency pass over the plugin's stored data when handle is called. handle walks copies
 * of the kingdom, nation, player, loaded-land and mail collections in that order, passing each
 * object to its check method and then to external, which hands it to every registered
 * CheckupHandler that has a predefined handler for its class. Each finding goes through issue,
 * which bumps the shared atomic counters, runs the repair only when fixing, and messages the
 * sender. When enabled, block checks are queued onto the main thread and tracked in
 * pendingOperations until they finish, and only then is the summary sent.
 */
package org.renvaro.managers.fsck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.renvaro.commands.CommandContext;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.group.upgradable.Powerup;
import org.renvaro.constants.group.upgradable.StandardKingdomUpgrade;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.ProtectionSign;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.mails.Mail;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.RankMap;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.libs.xseries.XBlock;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;

/**
 * The "/k admin fsck" data checker: looks for references between kingdoms, nations, players, lands
 * and mails that do not match, reports each issue to the command's sender and, with "fix", repairs
 * it. With "chunkOperations" it also checks the blocks of structures and protection signs on the
 * main thread. Registered {@link CheckupHandler}s run their own checks and their handlers for each
 * checked object.
 */
public class CheckupProcessor {
    /**
     * Ticks before the tasks still waiting for the main thread are reported.
     */
    private static final long WATCHDOG_DELAY = 20L * 30;

    /**
     * The sender of this context receives every issue message and the final summary.
     */
    private final CommandContext context;
    private final boolean chunkOperations;
    /**
     * When false, no repair runs: issue skips its Runnable and checkPlayer skips its batch claim
     * repair, so the data is only reported.
     */
    private final boolean fix;
    /**
     * Work handed to the main thread and not done yet; each entry records where it was queued.
     */
    private final Collection<RuntimeException> pendingOperations = ConcurrentHashMap.newKeySet();
    /**
     * issues grows once per issue call. fixed grows once per repair run, plus once per chunk in
     * checkPlayer's batch repair. Both are atomic because issue is also called from the
     * main-thread task that handle queues.
     */
    private final AtomicInteger issues = new AtomicInteger(), fixed = new AtomicInteger();

    public CheckupProcessor(CommandContext context, boolean chunkOperations, boolean fix) {
        this.context = context;
        this.chunkOperations = chunkOperations;
        this.fix = fix;
    }

    /**
     * Returns the live set, not a copy; the watchdog started in handle is given this processor.
     */
    public Collection<RuntimeException> getPendingOperations() {
        return pendingOperations;
    }

    public CommandContext getContext() {
        return context;
    }

    /**
     * Lets CheckupHandlers that repair on their own see whether repairs were asked for.
     */
    public boolean isFixing() {
        return fix;
    }

    /**
     * Reports an issue and, when fixing, runs the repair.
     *
     * @param message   the issue, with the describer's placeholders
     * @param describer fills the placeholders
     * @param repair    the fix, or null when it cannot be fixed automatically
     */
    public void issue(String message, Function1<MessageBuilder, Unit> describer, Runnable repair) {
        // Counted whether or not a repair exists. With fix off, or with a null repair, issues
        // rises by one and fixed stays the same.
        issues.incrementAndGet();
        MessageBuilder builder = new MessageBuilder();
        // The describer runs before the repair, so placeholders read at invoke time show the state
        // before the repair; a BlockMismatchDescriber reports the block type that setType then
        // replaces.
        describer.invoke(builder);
        boolean repaired = fix && repair != null;
        if (repaired) {
            repair.run();
            fixed.incrementAndGet();
        }
        // The "fixed" suffix is added only when the repair actually ran in this call.
        new StaticMessenger("{$e}" + message + (repaired ? " {$sep}({$p}fixed{$sep})" : ""))
                .sendMessage(context.getSender(), builder);
    }

    private void external(Object object) {
        for (CheckupHandler handler : CheckupHandler.EXTERNAL_HANDLERS) {
            // Looked up by the object's runtime class; each handler is consulted in the order
            // EXTERNAL_HANDLERS iterates.
            BiConsumer<Object, CheckupProcessor> predefined = handler.getPredefinedHandlers().get(object.getClass());
            if (predefined != null) predefined.accept(object, this);
        }
    }

    public void handle() {
        // Started before any check. 20 × 30 = 600 ticks, which is 30 seconds at the nominal 20
        // ticks per second; after that delay it runs off the main thread and inspects this
        // processor.
        new HangingTaskWatchdog(this).runTaskLaterAsynchronously(Kingdoms.get(), WATCHDOG_DELAY);
        KingdomsDataCenter data = KingdomsDataCenter.get();

        // Each collection is copied first, so repairs that remove entries from the managers do not
        // disturb the loop.
        for (Kingdom kingdom : new ArrayList<>(data.getKingdomManager().getKingdoms())) checkKingdom(kingdom);
        for (Nation nation : new ArrayList<>(data.getNationManager().peekAllData())) checkNation(nation);
        for (KingdomPlayer player : new ArrayList<>(data.getKingdomPlayerManager().peekAllData())) checkPlayer(player);
        // Only loaded lands are checked, both here and in the block pass.
        for (Land land : new ArrayList<>(data.getLandManager().getLoadedData())) checkLand(land);
        // Mails are loaded on demand, so the stored ones are loaded first.
        for (Mail mail : new ArrayList<>(data.getMessageTransferAgent().getAllData())) checkMail(mail);
        // The handlers' own checks run after every built-in check.
        for (CheckupHandler handler : CheckupHandler.EXTERNAL_HANDLERS) handler.handle(this);

        if (!chunkOperations) {
            sendSummary();
            return;
        }
        // Creating the exception records the stack at this point. It is added before scheduling,
        // so the watchdog sees it even if the task has not started yet.
        RuntimeException operation = new RuntimeException("fsck chunk operations");
        pendingOperations.add(operation);
        // Block reads and setType happen in this task, which the scheduler runs on the main
        // thread.
        Bukkit.getScheduler().runTask(Kingdoms.get(), () -> {
            try {
                for (Land land : new ArrayList<>(data.getLandManager().getLoadedData())) checkBlocks(land);
            } finally {
                // Removed in finally, so a throwing check still clears the entry. sendSummary sits
                // after the finally, so it is reached only when every checkBlocks call returns
                // normally.
                pendingOperations.remove(operation);
            }
            sendSummary();
        });
    }

    private void sendSummary() {
        // The counters are read when this is sent, so with chunkOperations the totals include the
        // block checks.
        new StaticMessenger("{$p}Data check done: {$s}%issues% {$p}issues found, {$s}%fixed% {$p}fixed.")
                .sendMessage(context.getSender(), new MessageBuilder().raw("issues", issues.get()).raw("fixed", fixed.get()));
    }

    private void checkKingdom(Kingdom kingdom) {
        // A member whose player record names another kingdom, or none, is dropped from this
        // kingdom's list; the player record is left as it is.
        for (UUID member : new ArrayList<>(kingdom.unsafeGetMembers())) {
            KingdomPlayer player = KingdomPlayer.getKingdomPlayer(member);
            if (!kingdom.getId().equals(player.getKingdomId())) {
                issue("Kingdom {$es}%kingdoms_kingdom_name% {$e}lists {$es}%player_id% {$e}as a member, who is not in it.",
                        new KingdomMemberDescriber(kingdom, player), () -> kingdom.unsafeGetMembers().remove(member));
            }
        }
        // A listed chunk with no land, or whose land names another kingdom, is removed only from
        // the kingdom's list; the land itself is untouched.
        for (SimpleChunkLocation chunk : new ArrayList<>(kingdom.unsafeGetLandLocations())) {
            Land land = chunk.getLand();
            if (land == null || !kingdom.getId().equals(land.getKingdomId())) {
                issue("Kingdom {$es}%kingdoms_kingdom_name% {$e}lists the land {$es}%x%{$sep}, {$es}%z% {$e}which it does not own.",
                        new KingdomLandDescriber(kingdom, chunk), () -> kingdom.unsafeGetLandLocations().remove(chunk));
            }
        }
        // With fix on, members removed above are already gone here. With fix off they still count,
        // so a stale member may be named as the new king in the message.
        if (!kingdom.unsafeGetMembers().contains(kingdom.getKingId())) {
            if (kingdom.unsafeGetMembers().isEmpty()) {
                issue("Kingdom {$es}%kingdoms_kingdom_name% {$e}has no members, so none can be its king.", new KingdomIdDescriber(kingdom), null);
            } else {
                // The new king is whichever member the set's iterator yields first.
                KingdomPlayer king = KingdomPlayer.getKingdomPlayer(kingdom.unsafeGetMembers().iterator().next());
                issue("The king {$es}%old_king_id% {$e}of {$es}%kingdoms_kingdom_name% {$e}is not one of its members; the new king is {$es}%new_king_id%{$e}.",
                        new NewKingDescriber(king, kingdom), () -> kingdom.setKing(king, null));
            }
        }
        SimpleLocation nexus = kingdom.getNexus();
        Land nexusLand = nexus == null ? null : Land.getLand(nexus);
        // A kingdom with no nexus passes. One whose nexus has no land, or sits on land owned by
        // another kingdom, has its nexus cleared.
        if (nexus != null && (nexusLand == null || !kingdom.getId().equals(nexusLand.getKingdomId()))) {
            issue("The nexus of kingdom {$es}%kingdoms_kingdom_name% {$e}is not on its land.", new KingdomIdOnlyDescriber(kingdom), () -> kingdom.setNexus(null));
        }
        UUID nationId = kingdom.getNationId();
        Nation nation = nationId == null ? null : Nation.getNation(nationId);
        // Fails when the nation is gone or its member set lacks this kingdom; the repair clears
        // only the kingdom's side.
        if (nationId != null && (nation == null || !nation.unsafeGetMembers().contains(kingdom.getId()))) {
            issue("Kingdom {$es}%kingdoms_kingdom_name% {$e}is in the nation {$es}%nation_id% {$e}which does not list it.",
                    new NationIdDescriber(kingdom, nationId), () -> kingdom.setNation(null));
        }
        Map<UUID, KingdomRelation> relations = kingdom.unsafeGetRelations();
        for (Map.Entry<UUID, KingdomRelation> relation : new ArrayList<>(relations.entrySet())) {
            Kingdom other = Kingdom.getKingdom(relation.getKey());
            // A missing reverse entry counts as NEUTRAL. Example: A lists B as an ally and B lists
            // nothing for A, so second is NEUTRAL and differs, and the repair removes both
            // entries. If A lists B as NEUTRAL and B lists nothing, the two match and nothing is
            // reported.
            KingdomRelation second = other == null ? null : other.unsafeGetRelations().getOrDefault(kingdom.getId(), KingdomRelation.NEUTRAL);
            if (other == null) {
                issue("Kingdom {$es}%kingdoms_kingdom_name% {$e}has a relation with the unknown kingdom {$es}%other_kingdom_id%{$e}.",
                        new UnknownRelationDescriber(kingdom, relation.getKey()), () -> relations.remove(relation.getKey()));
            } else if (second != relation.getValue()) {
                issue("Kingdom {$es}%kingdoms_kingdom_name% {$e}is {$es}%first_relation% {$e}with {$es}%other_kingdom_id%{$e}, which is {$es}%second_relation% {$e}with it.",
                        new RelationsDescriber(kingdom, other, relation.getValue(), second), () -> {
                            relations.remove(relation.getKey());
                            other.unsafeGetRelations().remove(kingdom.getId());
                        });
            }
        }
        Map<UUID, ?> requests = kingdom.getRelationshipRequests();
        // Keys are the sending kingdoms' ids; a request from a kingdom that no longer exists is
        // dropped.
        for (UUID sender : new ArrayList<>(requests.keySet())) {
            if (Kingdom.getKingdom(sender) == null) {
                issue("Kingdom {$es}%kingdoms_kingdom_name% {$e}has a relationship request from the unknown kingdom {$es}%other_kingdom_id%{$e}.",
                        new OtherKingdomDescriber(kingdom, sender), () -> requests.remove(sender));
            }
        }
        // The upgrade list is rebuilt for every kingdom from the misc registry, the powerups and
        // the champion upgrades.
        List<StandardKingdomUpgrade> upgrades = new ArrayList<>(MiscUpgrade.getRegistry().getRegistry().values());
        upgrades.addAll(Arrays.asList(Powerup.VALUES));
        upgrades.addAll(Arrays.asList(ChampionUpgrade.VALUES));
        for (StandardKingdomUpgrade upgrade : upgrades) {
            // The maximum is computed with this kingdom as placeholder context, so it can differ
            // from kingdom to kingdom.
            int level = kingdom.getUpgradeLevel(upgrade), max = upgrade.getMaxLevel(new PlaceholderContextBuilder().withContext(kingdom)), min = upgrade.getDefaultLevel();
            // The maximum is tested first. Example: level 5 with max 3 is set to 3, and level 0
            // with default 1 is set to 1.
            if (level > max) {
                issue("The upgrade {$es}%upgrade% {$e}of {$es}%kingdoms_kingdom_name% {$e}is at level {$es}%level%{$e}, past its maximum.",
                        new UpgradeLevelDescriber(kingdom, upgrade, level), () -> kingdom.setUpgradeLevel(upgrade, max));
            } else if (level < min) {
                issue("The upgrade {$es}%upgrade% {$e}of {$es}%kingdoms_kingdom_name% {$e}is at level {$es}%level%{$e}, below its default level {$es}%default_level%{$e}.",
                        new UpgradeDefaultDescriber(kingdom, upgrade, level, min), () -> kingdom.setUpgradeLevel(upgrade, min));
            }
        }
        // national is false here, so members are player ids and their kingdom ranks are checked.
        checkRanks(kingdom, kingdom.getKingId(), kingdom.unsafeGetMembers(), false);
        external(kingdom);
    }

    /**
     * The ranks of a group and who holds its highest one: only its king (the capital's king for a
     * nation).
     */
    private void checkRanks(Group group, UUID king, Collection<UUID> members, boolean national) {
        RankMap ranks = group.getRanks();
        // A single rank is both the highest and the lowest, so this case is only reported and has
        // no repair.
        if (ranks.getSize() == 1) {
            issue("{$es}%name% {$e}has only the rank {$es}%ranks%{$e}, so new members become kings.", new GroupRanksDescriber(group), null);
        }
        for (Rank rank : new ArrayList<>(ranks.getRanks())) {
            // A rank's stored priority must equal its index in the rank list. Example: in [king,
            // officer, member], an officer holding priority 4 is set to 1.
            int priority = ranks.getRanks().indexOf(rank);
            if (rank.getPriority() != priority) {
                issue("Rank {$es}%node% {$e}of {$es}%name% {$e}has the priority {$es}%encoded_priority% {$e}instead of {$es}%expected_priority%{$e}.",
                        new SortedPriorityDescriber(group, rank, rank.getPriority(), priority), () -> rank.setPriority(priority));
            }
            // Example: a rank named "Royal Guard" with the node "royal guard" gets the node
            // royal_guard.
            if (rank.getNode().isBlank() || !rank.getNode().equals(rank.getNode().replaceAll("\\s", ""))) {
                // Commands name ranks by node, so a node with spaces becomes the rank's name in one word.
                String node = rank.getName().toLowerCase(Locale.ENGLISH).replaceAll("\\s", "_");
                // The holder carries to the describer the rank that already uses the new node. A
                // repair is given only when the holder is empty, so no two ranks end up sharing a
                // node.
                Ref.ObjectRef<Rank> other = new Ref.ObjectRef<>();
                other.element = ranks.get(node);
                issue(other.element == null ? "Rank {$es}%node% {$e}of {$es}%name% {$e}has a node that commands cannot name; it becomes {$es}%encoded_node%{$e}."
                                : "Rank {$es}%node% {$e}of {$es}%name% {$e}has a node that commands cannot name, and {$es}%encoded_node% {$e}is taken by {$es}%other_rank%{$e}.",
                        new NodedRankDescriber(group, rank, node, other), other.element == null ? () -> group.updateRankNode(rank.getNode(), node) : null);
            }
            Material material = rank.getMaterial() == null ? null : rank.getMaterial().parseMaterial();
            // A null material means none is set and is accepted. A material that cannot be parsed,
            // or that parses to air, is replaced with a player head.
            if (rank.getMaterial() != null && (material == null || XBlock.isAir(material))) {
                issue("Rank {$es}%rank% {$e}has the material {$es}%material%{$e}, which is no item.",
                        new RankMaterialDescriber(group, rank), () -> rank.setMaterial(XMaterial.PLAYER_HEAD));
            }
        }
        // Only the king may hold this node.
        String highest = ranks.getHighestRank().getNode();
        List<OfflinePlayer> kings = new ArrayList<>();
        List<KingdomPlayer> demoted = new ArrayList<>();
        for (UUID member : new ArrayList<>(members)) {
            // For a nation, members are kingdom ids, and each kingdom's players are checked by
            // their nation rank. Ids with no kingdom are skipped here; checkNation's member loop
            // reports them.
            Kingdom kingdom = national ? Kingdom.getKingdom(member) : null;
            if (national && kingdom == null) continue;
            for (UUID id : kingdom == null ? List.of(member) : kingdom.unsafeGetMembers()) {
                KingdomPlayer player = KingdomPlayer.getKingdomPlayer(id);
                String node = national ? player.getNationRankNode() : player.getRankNode();
                // Each player falls into at most one case: the king lacking the highest node, or a
                // non-king holding it.
                if (id.equals(king) && !highest.equals(node)) {
                    issue("The king {$es}" + (player.getOfflinePlayer().getName() == null ? "%player_id%" : "%player%") + " {$e}of {$es}%name% {$e}has the rank {$es}%node% {$e}instead of its highest.",
                            new PlayerNodeDescriber(group, player.getOfflinePlayer(), String.valueOf(node)), () -> setRank(player, national, highest));
                } else if (!id.equals(king) && highest.equals(node)) {
                    kings.add(player.getOfflinePlayer());
                    demoted.add(player);
                }
            }
        }
        // All non-kings holding the highest rank form one issue, so repairing them adds one to
        // fixed. The kingdom repair moves them to the lowest rank, and the nation repair clears
        // their nation rank.
        if (!kings.isEmpty()) {
            String lowest = ranks.getLowestRank().getNode();
            issue("Players who are not the king of {$es}%name% {$e}have its highest rank{$sep}: %players%", new GroupPlayersDescriber(group, kings),
                    () -> demoted.forEach(player -> setRank(player, national, national ? null : lowest)));
        }
    }

    private static void setRank(KingdomPlayer player, boolean national, String node) {
        // unsafeSetNationalRank handles nation ranks and unsafeSetRank handles kingdom ranks; a
        // null node is passed only for nation ranks.
        if (national) player.unsafeSetNationalRank(node);
        else player.unsafeSetRank(node);
    }

    private void checkNation(Nation nation) {
        Set<UUID> members = nation.unsafeGetMembers();
        // Members are kingdom ids. A kingdom that is gone, or that names another nation, is
        // removed from this live set.
        for (UUID member : new ArrayList<>(members)) {
            Kingdom kingdom = Kingdom.getKingdom(member);
            if (kingdom == null || !nation.getId().equals(kingdom.getNationId())) {
                issue("Nation {$es}%nation_id% {$e}lists the kingdom {$es}%kingdom_name% {$e}which is not in it.",
                        new NationKingdomDescriber(nation, member, kingdom), () -> members.remove(member));
            }
        }
        // Looked up before the member test. When the capital id is not a member, capital becomes
        // the first member id that resolves to a kingdom, even with fix off, so the rank check
        // uses that kingdom's king.
        Kingdom capital = Kingdom.getKingdom(nation.getCapitalId());
        if (!members.contains(nation.getCapitalId())) {
            UUID oldCapital = nation.getCapitalId();
            capital = members.stream().map(Kingdom::getKingdom).filter(kingdom -> kingdom != null).findFirst().orElse(null);
            // An effectively final copy for the repair lambda, since capital is reassigned.
            Kingdom newCapital = capital;
            if (capital == null) issue("The capital of nation {$es}%nation_id% {$e}is not one of its kingdoms.", new NationDescriber(nation), null);
            else issue("The capital {$es}%old_capital_id% {$e}of nation {$es}%nation_id% {$e}is not one of its kingdoms; the new capital is {$es}%kingdoms_kingdom_name%{$e}.",
                    new NewCapitalDescriber(capital, nation, oldCapital), () -> nation.setCapital(newCapital));
        }
        // With no usable capital there is no king to compare against, so the rank checks are
        // skipped.
        if (capital != null) checkRanks(nation, capital.getKingId(), members, true);
        external(nation);
    }

    private void checkPlayer(KingdomPlayer player) {
        UUID kingdomId = player.getKingdomId();
        // Only a set id that resolves to no kingdom makes the player leave; a null kingdom id
        // falls to the else branch.
        if (kingdomId != null && Kingdom.getKingdom(kingdomId) == null) {
            issue("A player is in the unknown kingdom {$es}%uuid%{$e}.", new PlayerKingdomIdDescriber(player, kingdomId), player::silentlyLeaveKingdom);
        } else {
            Kingdom kingdom = player.getKingdom();
            Set<SimpleChunkLocation> wrong = new HashSet<>();
            for (SimpleChunkLocation chunk : player.getClaims()) {
                Land land = chunk.getLand();
                // An admin claims for a kingdom that is not theirs: the land still names them as its claimer.
                boolean adminClaim = land != null && land.isClaimed() && player.getId().equals(land.getClaimedBy());
                // A claim is wrong when the player has no kingdom or the kingdom does not hold the
                // chunk, unless the land names this player as its claimer.
                if ((kingdom == null || !kingdom.isClaimed(chunk)) && !adminClaim) {
                    wrong.add(chunk);
                    // No repair is passed, so issue counts the issue but not a repair; the batch
                    // below covers every wrong chunk at once.
                    issue("{$es}%kingdoms_player% {$e}is listed as the claimer of the land {$es}%x%{$sep}, {$es}%z% {$e}of another kingdom.", new PlayerClaimDescriber(player, chunk), null);
                }
            }
            // Example: with fix on, three wrong chunks add three to issues above, make one
            // processClaims call with all three, and add three to fixed.
            if (fix && !wrong.isEmpty()) {
                player.processClaims(wrong, false, true);
                fixed.addAndGet(wrong.size());
            }
            // A null or unknown kingdom rank is reset to the kingdom's lowest rank.
            if (kingdom != null && (player.getRankNode() == null || kingdom.getRanks().get(player.getRankNode()) == null)) {
                issue("Player {$es}%player_id% {$e}of {$es}%kingdoms_kingdom_name% {$e}has the unknown rank {$es}%rank%{$e}.", new PlayerRankDescriber(player, kingdom),
                        () -> player.unsafeSetRank(kingdom.getRanks().getLowestRank().getNode()));
            }
            Nation nation = kingdom == null || kingdom.getNationId() == null ? null : Nation.getNation(kingdom.getNationId());
            // A null nation rank is accepted; only a node the nation does not have is cleared to
            // null.
            if (nation != null && player.getNationRankNode() != null && nation.getRanks().get(player.getNationRankNode()) == null) {
                issue("Player {$es}%player_id% {$e}has the unknown rank {$es}%rank% {$e}in the nation {$es}%nation_id%{$e}.", new NationRankDescriber(player, nation),
                        () -> player.unsafeSetNationalRank(null));
            }
        }
        // Runs in both branches, including after the player was made to leave.
        external(player);
    }

    private void checkLand(Land land) {
        // Unclaimed land is not checked. This mirrors checkKingdom's land test from the land's
        // side.
        if (land.isClaimed()) {
            Kingdom kingdom = land.getKingdom();
            // A claimed land whose getKingdom is null is unclaimed; the message uses the land's
            // stored kingdom id.
            if (kingdom == null) {
                issue("The land {$es}%x%{$sep}, {$es}%z% {$e}is claimed by the unknown kingdom {$es}%kingdom_id%{$e}.", new LandKingdomIdDescriber(land), land::silentUnclaim);
            } else if (!kingdom.unsafeGetLandLocations().contains(land.getLocation())) {
                issue("The land {$es}%x%{$sep}, {$es}%z% {$e}is missing from the lands of its kingdom.", new LandChunkDescriber(land),
                        () -> kingdom.unsafeGetLandLocations().add(land.getLocation()));
            }
        }
        external(land);
    }

    private void checkMail(Mail mail) {
        // A mail with no sending kingdom skips both tests below and the recipient loop, since each
        // of them needs sender.
        Kingdom sender = mail.getFromKingdom() == null ? null : Kingdom.getKingdom(mail.getFromKingdom());
        Runnable delete = () -> KingdomsDataCenter.get().getMessageTransferAgent().delete(mail.getId());
        // In both cases the mail is deleted by id through the message transfer agent.
        if (mail.getFromKingdom() != null && sender == null) {
            issue("Mail {$es}%mail_subject% {$e}was sent from an unknown kingdom.", new MailDescriber(mail), delete);
        } else if (sender != null && mail.getRecipients().isEmpty()) {
            issue("Mail {$es}%mail_subject% {$e}of {$es}%kingdoms_kingdom_name% {$e}has no recipients.", new KingdomMailDescriber(sender, mail), delete);
        }
        // The loop reads the mail's recipients even after a delete above; recipients whose kingdom
        // is gone are only reported.
        for (UUID recipient : mail.getRecipients()) {
            if (sender != null && Kingdom.getKingdom(recipient) == null) {
                issue("Mail {$es}%mail_id% {$e}of {$es}%kingdoms_kingdom_name% {$e}was sent to an unknown kingdom.",
                        new KingdomMailIdDescriber(sender, mail.getId()), null);
            }
        }
        // external also receives a mail deleted above.
        external(mail);
    }

    /**
     * Main thread: structures whose block is gone and protection signs whose sign is gone.
     */
    private void checkBlocks(Land land) {
        // Structures are checked before the mismatch loop, so a structure removed here is not in
        // items.
        for (Structure structure : new ArrayList<>(land.getStructures().values())) {
            if (XBlock.isAir(structure.getBlock().getType())) {
                issue("The structure at {$es}%x%{$sep}, {$es}%y%{$sep}, {$es}%z% {$e}has no block.", new StructureBlockDescriber(structure),
                        () -> land.getStructures().remove(structure.getLocation()));
            }
        }
        // Built from the maps after the removals above. With fix off, structures on an air block
        // stay in the list, but the air test below passes over them.
        List<KingdomItem<?>> items = new ArrayList<>(land.getStructures().values());
        items.addAll(land.getTurrets().values());
        for (KingdomItem<?> item : items) {
            // The expected material depends on the item's style and current level.
            XMaterial expected = item.getStyle().getBlockMaterial(item.getLevel());
            Block block = item.getBlock();
            // Air blocks are skipped here; the repair places the expected material.
            if (!XBlock.isAir(block.getType()) && block.getType() != expected.parseMaterial()) {
                issue("The block at {$es}%x%{$sep}, {$es}%y%{$sep}, {$es}%z% {$e}is {$es}%actual_block%{$e}, not {$es}%expected_block%{$e}.",
                        new BlockMismatchDescriber(expected, block, item), () -> block.setType(expected.parseMaterial()));
            }
        }
        Map<SimpleLocation, ProtectionSign> signs = land.getProtectedBlocks();
        // Iterates a copy of the entries so the repair can remove from the live map.
        for (Map.Entry<SimpleLocation, ProtectionSign> entry : new ArrayList<>(signs.entrySet())) {
            ProtectionSign sign = entry.getValue();
            Block signBlock = sign.getLocation().getBlock();
            // A sign entry whose location's block state is not a Sign is removed from the land's
            // map; no block is placed.
            if (!(signBlock.getState() instanceof Sign)) {
                issue("The protection sign at {$es}%x%{$sep}, {$es}%y%{$sep}, {$es}%z% {$e}is missing{$sep}: {$es}%sign%{$e}.", new ProtectionSignDescriber(sign, entry.getKey().getBlock(), signBlock),
                        () -> signs.remove(entry.getKey()));
            }
        }
    }
}
