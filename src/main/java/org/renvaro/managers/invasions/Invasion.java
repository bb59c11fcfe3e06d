/*
 * Runs one invasion of a kingdom's land and keeps the static registries that the listener and
 * other callers query. start records the start time, adds the invasion to the active set, sets up
 * the boss bars and schedules a task that runs every second. That task, the Watcher's death and
 * quit handlers and any other caller end the invasion through end, which acts only on its first
 * call. end then removes the champion, the bars and the tasks, stores the per-kingdom cooldown
 * and, on a successful result, moves the defender's still-claimed affected chunks.
 */
package org.renvaro.managers.invasions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.logs.lands.LogKingdomInvaded;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.Pair;
import org.renvaro.events.invasion.KingdomInvadeAttackEvent;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.entity.KingdomEntityRegistry;
import org.renvaro.managers.entity.types.KingdomChampionEntity;
import org.renvaro.managers.land.protection.MiscUpgradeManager;
import org.renvaro.utils.bossbars.BossBarSession;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.cooldown.Cooldown;

/**
 * One running invasion of a kingdom's land by an invader. The invader fights the defender's
 * champion (and the defenders) in the affected chunks; the invasion ends by a {@link Result}.
 * <p>
 * invasions.yml keys read here besides the option enum: {@code time-limit} (time, none when unset),
 * {@code time-limit-bossbar} (boss bar section), {@code player-deaths.defender} and
 * {@code player-deaths.invader} (deaths that end the invasion, 0 = no limit),
 * {@code cooldowns.successful} and {@code cooldowns.failed} (time before the same kingdom may be
 * invaded again by the same invader kingdom) and {@code nations.capital-protection-cooldown}.
 */
public class Invasion {
    /**
     * Holds the invasions whose countdown is over and that have not ended. finalizePreparation
     * adds to it and end removes from it, while findActive and onQuit scan it. The set is
     * concurrent, so end may remove an invasion while onQuit is iterating.
     */
    private static final Set<Invasion> ACTIVE = ConcurrentHashMap.newKeySet();
    /**
     * Maps a champion entity's UUID to its invasion. spawnChampion fills it and end clears it, and
     * the Watcher uses it to recognise champion deaths and hits.
     */
    private static final Map<UUID, Invasion> BY_CHAMPION = new ConcurrentHashMap<>();
    /**
     * Invader kingdom id -> defender kingdom id -> {cooldown end, 1 if successful}.
     */
    private static final Map<UUID, Map<UUID, long[]>> COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * end fills this only after a successful invasion that started on nexus land of a kingdom in a
     * nation.
     */
    private static final Cooldown<UUID> CAPITAL_PROTECTION = new Cooldown<>();

    private final KingdomPlayer invader;
    private final Player invaderPlayer;
    private final Kingdom attacker, defender;
    private final Land originLand;
    private final Set<SimpleChunkLocation> affectedLands;
    private final long duration;

    protected Location startLocation;
    protected LivingEntity champion;
    /**
     * In ransack mode the attacker bar counts the champion's lost health, and a successful end
     * unclaims the lands without claiming them for the attacker.
     */
    protected final boolean reverseProgress;
    /**
     * These are the deaths of the named side that end the invasion. The checks require a positive
     * limit, so 0 or less means no limit.
     */
    protected double defenderDeathLimit, invaderDeathLimit;
    protected BossBarSession attackerProgress, defenderProgress, timeLimitProgress;

    private BukkitTask preparationTask, task;
    /**
     * startTime stays 0 until finalizePreparation, so getTimePassed reports 0 before the start.
     */
    private volatile long startTime;
    /**
     * result is null while the invasion runs and is set once, under the instance lock in end.
     */
    private volatile Result result;
    /**
     * attackerScore counts defender deaths in the affected land and defenderScore counts invader
     * deaths there, one per death in the Watcher.
     */
    private volatile double defenderScore, attackerScore;

    /**
     * The defender is the kingdom that owns the zone when the invasion is built, and the attacker
     * is the invader's kingdom at that moment. Nothing is registered or scheduled here.
     */
    public Invasion(KingdomPlayer invader, Land zone, Set<SimpleChunkLocation> chunks, Location startLocation, boolean ransack) {
        this.invader = invader;
        this.invaderPlayer = invader.getPlayer();
        this.attacker = invader.getKingdom();
        this.defender = zone.getKingdom();
        this.originLand = zone;
        // This is an unmodifiable copy, so later changes to the caller's set neither widen nor
        // shrink the invasion.
        this.affectedLands = Collections.unmodifiableSet(new HashSet<>(chunks));
        this.startLocation = startLocation;
        this.reverseProgress = ransack;

        ConfigSection options = options();
        Long limit = options.getTime("time-limit", null);
        // A missing or negative time-limit becomes 0, which the task and the time bar treat as no
        // limit; for example, -1 gives a duration of 0.
        this.duration = limit == null || limit < 0 ? 0 : limit;
        this.defenderDeathLimit = options.getInt("player-deaths.defender");
        this.invaderDeathLimit = options.getInt("player-deaths.invader");
    }

    private static ConfigSection options() {
        return KingdomsConfig.INVASIONS.accessor().getSection();
    }

    /**
     * @return the time left and whether the last invasion of the defender by this invader kingdom
     * succeeded, or null when the invader kingdom may invade the defender again
     */
    public static Pair<Long, Boolean> getCooldown(Kingdom invader, Kingdom defender) {
        Map<UUID, long[]> cooldowns = COOLDOWNS.get(invader.getId());
        if (cooldowns == null) return null;
        long[] entry = cooldowns.get(defender.getId());
        if (entry == null) return null;
        // Expired entries are dropped lazily here. For example, an entry ending at 1,000,500 that
        // is read at 1,000,000 leaves 500 ms; read at 1,000,600, it is removed and null is
        // returned.
        long left = entry[0] - System.currentTimeMillis();
        if (left <= 0) {
            cooldowns.remove(defender.getId());
            return null;
        }
        return Pair.of(left, entry[1] == 1);
    }

    /**
     * Kingdoms whose capital nexus land was lost lately, by kingdom id.
     */
    public static Cooldown<UUID> getCapitalProtection() {
        return CAPITAL_PROTECTION;
    }

    public static Invasion getInvasion(LivingEntity champion) {
        return champion == null ? null : BY_CHAMPION.get(champion.getUniqueId());
    }

    public KingdomPlayer getInvader() {
        return invader;
    }

    public Player getInvaderPlayer() {
        return invaderPlayer;
    }

    public Kingdom getDefender() {
        return defender;
    }

    public Kingdom getAttacker() {
        return attacker;
    }

    public Set<SimpleChunkLocation> getAffectedLands() {
        return affectedLands;
    }

    public boolean isAffected(SimpleChunkLocation chunk) {
        return affectedLands.contains(chunk);
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public Land getOriginLand() {
        return originLand;
    }

    /**
     * A fresh builder is made on each call, so callers may add raws without affecting later
     * messages. x, z and world come from the origin land, not from the champion or the start
     * location.
     */
    public MessageBuilder getMessageContext() {
        return new MessageBuilder().withContext(invaderPlayer).other(defender)
                .raw("invader", invaderPlayer.getName())
                .raw("attacker", attacker.getName())
                .raw("defender", defender.getName())
                .raw("x", originLand.getLocation().getX())
                .raw("z", originLand.getLocation().getZ())
                .raw("world", originLand.getLocation().getWorld());
    }

    public LivingEntity getChampion() {
        return champion;
    }

    public boolean isRansackMode() {
        return reverseProgress;
    }

    public Result getResult() {
        return result;
    }

    public boolean hasEnded() {
        return result != null;
    }

    public long getDuration() {
        return duration;
    }

    public long getTimePassed() {
        return startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
    }

    public double getDefenderScore() {
        return defenderScore;
    }

    public double getAttackerScore() {
        return attackerScore;
    }

    public double getDefenderDeathLimit() {
        return defenderDeathLimit;
    }

    public double getInvaderDeathLimit() {
        return invaderDeathLimit;
    }

    public BossBarSession getAttackerProgress() {
        return attackerProgress;
    }

    public BossBarSession getDefenderProgress() {
        return defenderProgress;
    }

    public BossBarSession getTimeLimitProgress() {
        return timeLimitProgress;
    }

    public void setPreparationTask(BukkitTask preparationTask) {
        this.preparationTask = preparationTask;
    }

    public void setTask(BukkitTask task) {
        this.task = task;
    }

    /**
     * The champion fights for the defender; it is registered as a kingdom mob of the invaded land
     * with the invader as its target.
     */
    public void spawnChampion(Location location) {
        Creature creature = defender.spawnChampion(location);
        creature.setTarget(invaderPlayer);
        champion = creature;
        // Without this mapping, killing the champion would not end the invasion and hits would
        // raise no KingdomInvadeAttackEvent.
        BY_CHAMPION.put(champion.getUniqueId(), this);
        KingdomEntityRegistry.addMob(new KingdomChampionEntity(champion, this, invaderPlayer));
    }

    /**
     * Triggers every instant champion ability the defender has that is not cooling down.
     */
    public void championAbilitiesTick() {
        // The start task calls this every second; it does nothing until a champion exists or after
        // that champion dies.
        if (champion == null || champion.isDead()) return;
        for (ChampionAbility ability : ChampionAbility.getAbilities().values()) {
            // An ability fires only if it can trigger instantly, the defender can use it and it is
            // not in cooldown for this invasion.
            if (ability.canTriggerInstantly() && ability.canUse(defender) && !ability.isInCooldown(this)) {
                ability.trigger(this);
            }
        }
    }

    /**
     * The countdown is over: the time counts from now.
     */
    public void finalizePreparation() {
        if (preparationTask != null) preparationTask.cancel();
        preparationTask = null;
        startTime = System.currentTimeMillis();
        // ACTIVE.add returns false on a repeated call, so the attacker's invasion count rises once
        // per invasion, whereas startTime is reset on every call.
        if (ACTIVE.add(this)) MiscUpgradeManager.countInvasion(attacker);
    }

    /**
     * The attacker bar ("bossbar") shows the champion's health, or with ransack what is left of it;
     * the time limit bar ("time-limit-bossbar") shows the time left.
     */
    public void setupBossBars() {
        ConfigAccessor invasions = KingdomsConfig.INVASIONS.accessor();
        ConfigAccessor bar = invasions.gotoSection("bossbar");
        attackerProgress = bar == null ? null : BossBarSession.from(bar.getSection());
        ConfigAccessor timeBar = invasions.gotoSection("time-limit-bossbar");
        // The time bar exists only when there is a time limit and a time-limit-bossbar section.
        // Otherwise the field stays null, and every bar method skips a null bar.
        timeLimitProgress = duration == 0 || timeBar == null ? null : BossBarSession.from(timeBar.getSection());
    }

    public void addBossBarToAllMembers() {
        // This adds only the members online at this moment. Defenders are shown attackerProgress
        // while defenderProgress is null.
        for (Player player : attacker.getOnlineMembers()) addBars(player, attackerProgress);
        for (Player player : defender.getOnlineMembers()) addBars(player, defenderProgress != null ? defenderProgress : attackerProgress);
    }

    private void addBars(Player player, BossBarSession progress) {
        if (progress != null) progress.addPlayer(player);
        // Each player also gets the time bar, if there is one.
        if (timeLimitProgress != null) timeLimitProgress.addPlayer(player);
    }

    /**
     * Starts the invasion: boss bars for all members and a task every second that ends it when
     * the time is up and runs the champion's abilities.
     */
    public void start() {
        // The order matters. finalizePreparation sets startTime before the task reads the elapsed
        // time, and setupBossBars fills the bar fields that addBossBarToAllMembers reads.
        finalizePreparation();
        setupBossBars();
        addBossBarToAllMembers();
        // The task first runs after 20 ticks and then every 20 ticks, which is once a second at
        // the normal tick rate.
        setTask(Bukkit.getScheduler().runTaskTimer(Kingdoms.get(), () -> {
            // This stops a run that comes after end has already set the result.
            if (hasEnded()) return;
            long elapsed = getTimePassed();
            // For example, a duration of 300000 ms with 300050 ms elapsed ends the invasion as
            // TIMES_UP.
            if (duration != 0 && elapsed >= duration) {
                end(Result.TIMES_UP);
                return;
            }
            championAbilitiesTick();

            // The scores are truncated to ints for the bar titles.
            Object[] placeholders = {
                    "defender-score", (int) defenderScore,
                    "attacker-score", (int) attackerScore,
            };
            if (attackerProgress != null && champion != null) {
                double health = champion.getHealth() / champion.getMaxHealth();
                // The health fraction 15 of 20 gives 0.75, and in ransack mode the bar shows 0.25
                // instead.
                updateProgress(attackerProgress, reverseProgress ? 1 - health : health, placeholders);
            }
            // The supplier of null makes the time bar show the share of time left.
            updateTimeLimitBossBar(elapsed, defender, () -> null, placeholders);
        }, 20L, 20L));
    }

    public void updateProgress(BossBarSession bar, double progress, Object[] placeholders) {
        // The progress is clamped to the range 0 to 1, so 1.2 becomes 1 and -0.1 becomes 0. The
        // title gets the invasion context plus the placeholder pairs.
        bar.setProgress(Math.max(0, Math.min(1, progress)));
        bar.updateTitle(getMessageContext().raws(placeholders));
    }

    /**
     * @param progress the progress to show, or a supplier of null to show the time left
     */
    public void updateTimeLimitBossBar(long elapsed, Kingdom kingdom, Supplier<Double> progress, Object[] placeholders) {
        if (timeLimitProgress == null) return;
        Double value = progress.get();
        // With no supplied value, the bar shows 1 when there is no limit; otherwise it shows the
        // share of time left, so 150000 of 600000 ms elapsed gives 0.75.
        double shown = value != null ? value : duration == 0 ? 1 : 1 - (double) elapsed / duration;
        timeLimitProgress.setProgress(Math.max(0, Math.min(1, shown)));
        timeLimitProgress.updateTitle(getMessageContext().withContext(kingdom).raws(placeholders));
    }

    /**
     * Shows the bars only to the members within the range (blocks) of the centre.
     */
    public void updateRangedBossBar(double range, Location center) {
        // Every bar is cleared first, and then only attacker or defender members in the centre's
        // world within range are added back. Squared distances are compared: a range of 50 gives
        // 2500, so a player 49 blocks away stays and one 51 blocks away is left out.
        World world = center.getWorld();
        double squared = range * range;
        for (BossBarSession bar : new BossBarSession[]{attackerProgress, defenderProgress, timeLimitProgress}) {
            if (bar != null) bar.removeAll();
        }
        for (Player player : world.getPlayers()) {
            if (player.getLocation().distanceSquared(center) > squared) continue;
            // A player who is a member of both kingdoms gets the attacker bar.
            if (attacker.isMember(player)) addBars(player, attackerProgress);
            else if (defender.isMember(player)) addBars(player, defenderProgress != null ? defenderProgress : attackerProgress);
        }
    }

    /**
     * The living entities standing in the affected chunks.
     */
    public Iterable<LivingEntity> getEntitiesInArea() {
        // This scans every entity in the origin land's world and keeps the living ones whose chunk
        // is affected, in a new list on each call.
        World world = originLand.getLocation().getBukkitWorld();
        List<LivingEntity> entities = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            if (entity instanceof LivingEntity && affectedLands.contains(SimpleChunkLocation.of(entity.getLocation()))) {
                entities.add((LivingEntity) entity);
            }
        }
        return entities;
    }

    /**
     * Ends the invasion once: stops its tasks and bars, removes the champion, records the
     * cooldown and the defender's log; a successful invasion takes the affected lands from the
     * defender (and gives them to the attacker unless it is a ransack).
     */
    public void end(Result result) {
        // Only the first call sets the result. Later calls, whether from the task, the listener or
        // elsewhere, return here and change nothing.
        synchronized (this) {
            if (this.result != null) return;
            this.result = result;
        }
        // Removing the invasion here stops findActive and onQuit from finding it.
        ACTIVE.remove(this);
        // Both tasks are cancelled, so ending during the countdown also stops the countdown.
        if (preparationTask != null) preparationTask.cancel();
        if (task != null) task.cancel();
        for (BossBarSession bar : new BossBarSession[]{attackerProgress, defenderProgress, timeLimitProgress}) {
            if (bar != null) bar.removeAll();
        }
        if (champion != null) {
            // The champion is unmapped before it is removed, so later events for its UUID are
            // ignored.
            BY_CHAMPION.remove(champion.getUniqueId());
            KingdomEntityRegistry.removeMob(champion);
            champion.remove();
        }
        // The player's invasion is cleared only if it still points at this invasion.
        if (invader.getInvasion() == this) invader.setInvasion(null);
        invaderPlayer.removeMetadata("INVASION", Kingdoms.get());

        ConfigSection options = options();
        // The cooldown key depends on the result; for example, DEFENDER_SURRENDERED counts as
        // successful and reads cooldowns.successful.
        Long cooldown = options.getTime(result.isSuccessful() ? "cooldowns.successful" : "cooldowns.failed", getMessageContext());
        // A missing or non-positive cooldown stores nothing and leaves any earlier entry for the
        // pair in place. Otherwise the pair's entry is overwritten, with a flag of 1 marking
        // success for getCooldown.
        if (cooldown != null && cooldown > 0) {
            COOLDOWNS.computeIfAbsent(attacker.getId(), k -> new ConcurrentHashMap<>())
                    .put(defender.getId(), new long[]{System.currentTimeMillis() + cooldown, result.isSuccessful() ? 1 : 0});
        }

        if (result.isSuccessful()) {
            // Only the chunks the defender still claims at the end are moved; an affected chunk
            // that is already lost is skipped.
            Set<SimpleChunkLocation> lands = new HashSet<>();
            for (SimpleChunkLocation chunk : affectedLands) {
                if (defender.isClaimed(chunk)) lands.add(chunk);
            }
            // Capital protection applies only when the invasion began on nexus land and the
            // defender belongs to a nation.
            if (originLand.isNexusLand() && defender.getNation() != null) {
                Long protection = options.getTime("nations.capital-protection-cooldown", getMessageContext());
                if (protection != null && protection > 0) CAPITAL_PROTECTION.add(defender.getId(), protection);
            }
            // With no chunk left, no unclaim or claim is attempted. In ransack mode the lands are
            // only unclaimed.
            if (!lands.isEmpty()) {
                defender.unclaim(lands, invader, UnclaimLandEvent.Reason.INVASION, true);
                if (!reverseProgress) attacker.claim(lands, invader, ClaimLandEvent.Reason.INVASION, true);
            }
        }
        // The log is written for every result, whether it is successful or not.
        defender.log(new LogKingdomInvaded(this));

        StaticMessenger message = new StaticMessenger("{$p}The invasion of {$s}%defender% {$p}by {$s}%attacker% {$p}ended: {$s}%result%");
        // Result names become lower-case words, so INVADER_LEFT is shown as "invader left".
        MessageBuilder context = getMessageContext().raw("result", result.name().toLowerCase(java.util.Locale.ENGLISH).replace('_', ' '));
        // A set is used so that a player listed by both kingdoms gets the message once.
        Set<Player> told = new HashSet<>(attacker.getOnlineMembers());
        told.addAll(defender.getOnlineMembers());
        for (Player player : told) message.sendMessage(player, context);
    }

    /**
     * Returns the first active invasion in which the player belongs to the chosen side and stands
     * in an affected chunk, or null if there is none. For a death this is the chunk where the
     * player died.
     */
    private static Invasion findActive(Player player, boolean asInvader) {
        SimpleChunkLocation chunk = SimpleChunkLocation.of(player.getLocation());
        for (Invasion invasion : ACTIVE) {
            Kingdom side = asInvader ? invasion.attacker : invasion.defender;
            if (side.isMember(player) && invasion.isAffected(chunk)) return invasion;
        }
        return null;
    }

    /**
     * How an invasion ended.
     */
    public enum Result {
        /**
         * The champion was killed, the defenders' death limit was reached or the land was
         * captured.
         */
        SUCCESS(true),
        /**
         * A surrender by the defender counts as a success for the attacker; a surrender by the
         * attacker does not.
         */
        DEFENDER_SURRENDERED(true),
        ATTACKER_SURRENDERED(false),
        TIMES_UP(false),
        /**
         * The invaders' death limit was reached.
         */
        DEFENDED(false),
        /**
         * The invader left the server.
         */
        INVADER_LEFT(false);

        /**
         * This flag decides which cooldown key end reads and whether any land is moved.
         */
        private final boolean successful;

        Result(boolean successful) {
            this.successful = successful;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }

    /**
     * Counts deaths and champion kills, ends the invasion of an invader who leaves and passes hits
     * between the champion and its invader through {@link KingdomInvadeAttackEvent}.
     */
    public static final class Watcher implements Listener {
        /**
         * At MONITOR priority this handler reacts after the other handlers and does not change the
         * event.
         */
        @EventHandler(priority = EventPriority.MONITOR)
        public void onDeath(EntityDeathEvent event) {
            LivingEntity entity = event.getEntity();
            // Any non-player death of a mapped champion ends its invasion as SUCCESS, whoever
            // caused it.
            if (!(event instanceof PlayerDeathEvent)) {
                Invasion invasion = BY_CHAMPION.get(entity.getUniqueId());
                if (invasion != null) invasion.end(Result.SUCCESS);
                return;
            }

            Player dead = (Player) entity;
            // A dead player can count in both checks, as a defender in one invasion and as an
            // invader in another.
            Invasion defended = findActive(dead, false);
            if (defended != null) {
                defended.attackerScore++;
                // For example, with player-deaths.defender set to 3, the third defender death in
                // the affected land ends the invasion as SUCCESS.
                if (defended.defenderDeathLimit > 0 && defended.attackerScore >= defended.defenderDeathLimit) defended.end(Result.SUCCESS);
            }
            Invasion invading = findActive(dead, true);
            if (invading != null) {
                invading.defenderScore++;
                // Likewise, reaching the invader death limit ends the invasion as DEFENDED.
                if (invading.invaderDeathLimit > 0 && invading.defenderScore >= invading.invaderDeathLimit) invading.end(Result.DEFENDED);
            }
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            // This ends every active invasion whose invader is the leaving player. Invasions still
            // in preparation are not in ACTIVE, so they are not ended here.
            for (Invasion invasion : ACTIVE) {
                if (invasion.invaderPlayer.getUniqueId().equals(event.getPlayer().getUniqueId())) invasion.end(Result.INVADER_LEFT);
            }
        }

        @EventHandler(ignoreCancelled = true)
        public void onHit(EntityDamageByEntityEvent event) {
            Entity damager = event.getDamager();
            Entity victim = event.getEntity();
            // This first checks whether a champion hits its own invader, and otherwise whether the
            // invader hits its champion. Hits between any other entities return without an event.
            Invasion invasion = BY_CHAMPION.get(damager.getUniqueId());
            boolean championHits = invasion != null && victim.getUniqueId().equals(invasion.invaderPlayer.getUniqueId());
            if (!championHits) {
                invasion = BY_CHAMPION.get(victim.getUniqueId());
                if (invasion == null || !damager.getUniqueId().equals(invasion.invaderPlayer.getUniqueId())) return;
            }
            // championHits tells listeners which way the hit went.
            KingdomInvadeAttackEvent attack = new KingdomInvadeAttackEvent(invasion, event, championHits);
            Bukkit.getPluginManager().callEvent(attack);
            // Cancelling the custom event cancels the damage, but leaving it uncancelled never
            // uncancels the original event.
            if (attack.isCancelled()) event.setCancelled(true);
        }
    }
}
