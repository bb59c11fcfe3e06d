/*
 * Advances a plunder one tick at a time as an async repeating task. Each run spawns particles
 * every 30 ticks and ends the plunder when its time runs out. It then counts attackers and
 * defenders in the area to update the shared captureProgress and state on the Plunder. Reaching
 * the goal ends it with success; otherwise the boss bars are recolored and refilled from that
 * tick's numbers. Both end paths hand Plunder.end to the main thread and cancel this task, and
 * config values are read once in the constructor, so a running task keeps the values it started
 * with.
 */
package org.renvaro.managers.invasions;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.boss.BarColor;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.renvaro.config.KingdomsConfig.Invasions;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.entity.KingdomEntityRegistry;
import org.renvaro.managers.entity.types.KingdomEntity;
import org.renvaro.managers.entity.types.KingdomLandEntity;
import org.renvaro.utils.bossbars.BossBarSession;
import org.renvaro.utils.string.StringUtils;
import org.renvaro.utils.time.TimeFormatter;

final class PlunderTask extends BukkitRunnable {
    private Kingdom defender, attacker;
    private BossBarSession attackerProgress, timeLimitProgress;
    private long duration;
    private double captureIncrement;
    private double captureGoal;
    private Location rangeCenter;
    private String captureGoalText;
    private boolean considerKingdomMobs;
    /**
     * Starts at 100 so the first eligible tick updates the ranged bar at once; afterwards it
     * counts 0 to 100, one update every 101 eligible ticks.
     */
    private int rangedBossBarTicks;
    private int tickCount;
    private boolean verticalBoundariesEnabled;
    /**
     * Inclusive Y bounds around the start location, applied only when verticalBoundariesEnabled.
     */
    private int maxY, minY;

    private double range;
    private List<Location> borderLocations, locations;
    private int bossBarMode;

    private Plunder plunder;

    PlunderTask(Plunder plunder, double bossBarRange, ArrayList<Location> borderLocations, ArrayList<Location> locations, int bossBarMode) {
        this.plunder = plunder;
        this.range = bossBarRange;
        this.borderLocations = borderLocations;
        this.locations = locations;
        this.bossBarMode = bossBarMode;

        this.defender = plunder.getDefender();
        this.attacker = plunder.getAttacker();
        this.attackerProgress = plunder.getAttackerProgress();
        this.timeLimitProgress = plunder.getTimeLimitProgress();
        this.duration = plunder.getDuration();
        this.captureIncrement = Invasions.PLUNDER_CAPTURE_PROGRESS_INCREMENT.getManager().getDouble();
        this.captureGoal = Invasions.PLUNDER_CAPTURE_PROGRESS_GOAL.getManager().getDouble();
        // Null when range is zero or less, and then never read, since ranged updates need a
        // positive range.
        this.rangeCenter = this.range > 0 ? this.plunder.getOriginLand().getLocation().getCenterLocation() : null;
        // Formatted once, as the goal doesn't change during the task.
        this.captureGoalText = StringUtils.toFancyNumber(this.captureGoal);
        this.considerKingdomMobs = Invasions.PLUNDER_CAPTURE_PROGRESS_CONSIDER_KINGDOM_MOBS.getManager().getBoolean();
        this.rangedBossBarTicks = 100;
        this.verticalBoundariesEnabled = Invasions.PLUNDER_VERTICAL_BOUNDARIES_ENABLED.getManager().getBoolean();
        // Start Y 64 with 10 up and 5 down counts entities at Y 59 to 74.
        this.maxY = this.plunder.startLocation.getBlockY() + Invasions.PLUNDER_VERTICAL_BOUNDARIES_UPWARDS.getManager().getInt();
        this.minY = this.plunder.startLocation.getBlockY() - Invasions.PLUNDER_VERTICAL_BOUNDARIES_DOWNWARDS.getManager().getInt();
    }

    @Override
    public final void run() {
        // Ticks 0, 30, 60 and so on spawn particles, every 1.5 seconds at 20 ticks per second.
        if (tickCount++ % 30 == 0) {
            plunder.spawnParticles(this.borderLocations, this.locations);
        }
        if (plunder.champion != null) plunder.championAbilitiesTick();

        // Invasion time ellapsed
        final long timeEllapsed = plunder.getTimePassed();
        // A duration of 0 means no time limit. end runs on the main thread, cancel stops further
        // runs, and return skips this tick's counting.
        if (duration != 0 && timeEllapsed >= duration) {
            Bukkit.getScheduler().runTask(Kingdoms.get(), () -> plunder.end(Invasion.Result.TIMES_UP));
            cancel();
            return;
        }

        int attackers = 0;
        int defenders = 0;

        for (LivingEntity entity : plunder.getEntitiesInArea()) {
            if (verticalBoundariesEnabled) {
                int y = entity.getLocation().getBlockY();
                if (y < minY || y > maxY) {
                    continue;
                }
            }

            if (entity instanceof Player) {
                Player p = (Player) entity;

                // Defender membership is checked first, so a player in both kingdoms counts as a
                // defender; players in neither are ignored.
                if (defender.isMember(p)) {
                    defenders++;
                } else if (attacker.isMember(p)) {
                    attackers++;
                }
            } else if (this.considerKingdomMobs) {
                KingdomEntity kentity = KingdomEntityRegistry.getKingdomEntity(entity);
                if (kentity instanceof KingdomLandEntity && kentity.getKingdom().getId().equals(defender.getId())) {
                    defenders++;
                }
            }
        }

        // Attackers must strictly outnumber defenders; otherwise progress stays put and never
        // drops. With increment 0.5 and goal 100, 200 ticks of attacker majority capture the land.
        if (attackers > defenders) {
            plunder.captureProgress += captureIncrement;
            plunder.state = Plunder.State.CAPTURING;

        } else {
            plunder.state = Plunder.State.PROTECTED;
        }

        // Checked after this tick's increment, so the tick that reaches the goal ends the plunder
        // before any bar is redrawn.
        if (plunder.captureProgress >= captureGoal) {
            Bukkit.getScheduler().runTask(Kingdoms.get(), () -> plunder.end(Invasion.Result.SUCCESS));
            cancel();
            return;
        }

        final BarColor color = plunder.stateStyles.get(plunder.state).color;
        // Normal mode colors the attacker and defender bars, timer mode the time-limit bar; mode
        // none changes no color.
        if (bossBarMode == 1) {
            // Defender and attacker progress is the same.
            if (plunder.getAttackerProgress() != null) plunder.getAttackerProgress().setColor(color);
            if (plunder.getDefenderProgress() != null) plunder.getDefenderProgress().setColor(color);
        } else if (bossBarMode == 2 && timeLimitProgress != null)
            timeLimitProgress.setColor(color);

        if (attackerProgress != null || timeLimitProgress != null) {
            // Name and value pairs, alternating, shared by every bar this tick; lives left is each
            // side's death limit minus the other side's score.
            Object[] placeholders = {
                    "time", TimeFormatter.of(duration - timeEllapsed),
                    "defender-score", (int) plunder.getDefenderScore(),
                    "attacker-score", (int) plunder.getAttackerScore(),
                    "defender-lives-left", (int) (plunder.getDefenderDeathLimit() - plunder.getAttackerScore()),
                    "attacker-lives-left", (int) (plunder.getInvaderDeathLimit() - plunder.getDefenderScore()),
                    "capture-progress", plunder.decimalFormat.format(plunder.captureProgress),
                    "capture-progress-goal", captureGoalText,
            };

            //noinspection Duplicates
            if (attackerProgress != null) {
                // Normal mode shows capture progress, 25 of 100 as 0.25 or 0.75 reversed; other
                // modes show attacker score over the defender death limit, 3 of 10 as 0.3 or 0.7
                // reversed.
                double progress = bossBarMode == 1 ? // capture progress
                        plunder.reverseProgress ? (captureGoal - plunder.captureProgress) / captureGoal :
                                plunder.captureProgress / captureGoal :
                        plunder.reverseProgress ? (plunder.defenderDeathLimit - plunder.getAttackerScore()) / plunder.defenderDeathLimit
                                : plunder.getAttackerScore() / plunder.defenderDeathLimit;
                plunder.updateProgress(attackerProgress, progress, placeholders);
            }

            if (plunder.getDefenderProgress() != null) {
                // Same as the attacker bar, but outside normal mode it uses the defender score
                // over the invader death limit.
                double progress = bossBarMode == 1 ? // capture progress
                        plunder.reverseProgress ? (captureGoal - plunder.captureProgress) / captureGoal :
                                plunder.captureProgress / captureGoal :
                        plunder.reverseProgress ? (plunder.invaderDeathLimit - plunder.getDefenderScore()) / plunder.invaderDeathLimit
                                : plunder.getDefenderScore() / plunder.invaderDeathLimit;
                plunder.updateProgress(plunder.getDefenderProgress(), progress, placeholders);
            }

            // Final local copy for the lambda below to capture.
            final int bossBarMode = this.bossBarMode;
            plunder.updateTimeLimitBossBar(timeEllapsed, defender, () -> {
                // Only the timer mode shows the capture progress on the time limit bar
                if (bossBarMode == 2) {
                    return plunder.reverseProgress ? (captureGoal - plunder.captureProgress) / captureGoal : plunder.captureProgress / captureGoal;
                }
                return null;
            }, placeholders);

            // The counter only advances while range is positive; the ranged bar update itself runs
            // on the main thread.
            if (range > 0 && rangedBossBarTicks++ == 100) {
                rangedBossBarTicks = 0;
                Bukkit.getScheduler().runTask(Kingdoms.get(), () ->
                        plunder.updateRangedBossBar(range, rangeCenter));
            }
        }
    }
}
