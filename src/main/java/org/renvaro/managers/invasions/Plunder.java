/*
 * Runs a plunder invasion, where attackers win by building up capture progress while they
 * outnumber defenders on the invaded land. start prepares the invasion and its boss bars, then
 * hands off to usePlunderTask on an async worker. usePlunderTask reads the boss bar mode,
 * per-state colors and particles from config, and precomputes particle spots on the origin chunk.
 * It then schedules a PlunderTask, which writes captureProgress and state back here each tick;
 * spawnParticles and the bars read state to pick their style.
 */
package org.renvaro.managers.invasions;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.KingdomsConfig.Invasions;
import org.renvaro.config.implementation.YamlConfigAccessor;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.bossbars.BossBarSession;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.internal.enumeration.QuickEnumMap;
import org.renvaro.utils.string.StringUtils;

public class Plunder extends Invasion {
    /**
     * English symbols keep "," for grouping and "." for decimals on any server locale, so 1234.56
     * always prints as "1,234.6". One per plunder, as a DecimalFormat is not thread-safe and each
     * plunder's task runs on its own async worker.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#,##0.0",
            new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * Filled by usePlunderTask with an entry for every State before the task exists, so lookups by
     * the current state find a style.
     */
    final QuickEnumMap<State, StateStyle> stateStyles = new QuickEnumMap<>(State.values());
    /**
     * Raised by PlunderTask on each tick of attacker majority; the plunder succeeds once it
     * reaches the configured goal.
     */
    protected double captureProgress;
    protected State state = State.CAPTURING;

    public Plunder(KingdomPlayer invader, Land zone, Set<SimpleChunkLocation> chunks, Location startLocation, boolean reverseProgress) {
        super(invader, zone, chunks, startLocation, reverseProgress);
        // PlunderTask divides by both limits for the kill-based bars, so a zero or negative limit
        // on either side resets both to 10.
        if (defenderDeathLimit <= 0 || invaderDeathLimit <= 0) {
            KLogger.error("Cannot start plunder invasion with the current player-death option: defender=" +
                    defenderDeathLimit + ", attacker=" + invaderDeathLimit + " defaulting back to 10");
            invaderDeathLimit = 10;
            defenderDeathLimit = 10;
        }
    }

    @Override
    public void start() {
        finalizePreparation();
        setupBossBars();
        // Everything from here on, including the PlunderTask it schedules, runs off the main
        // thread.
        Bukkit.getScheduler().runTaskAsynchronously(Kingdoms.get(), this::usePlunderTask);
    }

    /**
     * Sets up the boss bars, the state styles and the particle locations, then starts the plunder task.
     */
    public void usePlunderTask() {
        /*
         * Bossbar
         */
        ConfigSection bossBarSection;
        double bossBarRange = (bossBarSection = KingdomsConfig.INVASIONS.accessor().gotoSection("bossbar").getSection()).getDouble("range");

        // The defender bar gets its own config section and is only built when an attacker bar
        // exists.
        if (getAttackerProgress() != null) {
            defenderProgress = BossBarSession.from(KingdomsConfig.INVASIONS.accessor()
                    .gotoSection("plunder", "defender-bossbar").getSection());
        }

        String mode;
        int bossBarMode;
        // Config text, in any case, maps to 0 for none, 1 for normal and 2 for timer, the numbers
        // PlunderTask branches on; an unknown value throws before setTask, so no task is
        // scheduled.
        switch (mode = Invasions.PLUNDER_CAPTURE_PROGRESS_BOSSBAR_USE.getManager().getString().toLowerCase(Locale.ENGLISH)) {
            case "none":
                bossBarMode = 0;
                break;
            case "normal":
                bossBarMode = 1;
                break;
            case "timer":
                bossBarMode = 2;
                break;
            default:
                throw new IllegalArgumentException("Unknown capture progress boss bar mode: " + mode);
        }
        YamlConfigAccessor colors = Invasions.PLUNDER_CAPTURE_PROGRESS_BOSSBAR_STATE_COLORS.getManager().getSection();
        YamlConfigAccessor particles = Invasions.PLUNDER_PARTICLES_STATES.getManager().getSection();
        for (State state : State.values()) {
            String key = StringUtils.configOption(state);
            // BarColor.valueOf throws when the upper-cased config name matches no bar color.
            BarColor color = BarColor.valueOf(colors.getString(key).toUpperCase(Locale.ENGLISH));
            ParticleDisplay display = ParticleDisplay.fromConfig(particles.gotoSection(key).toBukkitConfigurationSection());
            this.stateStyles.put(state, new StateStyle(display, color));
        }

        /*
         * Add boss bar
         */
        if (bossBarRange <= 0) {
            // A positive range instead has PlunderTask refresh a ranged bar around the chunk
            // center.
            this.addBossBarToAllMembers();
        }

        ArrayList<Location> edges = new ArrayList<>();
        ArrayList<Location> interior = new ArrayList<>();
        if (Invasions.PLUNDER_PARTICLES_ENABLED.getManager().getBoolean()) {
            // Particles cover only the origin land's chunk.
            SimpleChunkLocation c = getOriginLand().getLocation();

            World world = c.getBukkitWorld();
            // Shifting by 4 gives the chunk's first block coordinate: chunk 3 starts at block 48,
            // chunk -2 at block -32.
            int startX = c.getX() << 4;
            int startZ = c.getZ() << 4;

            // North
            for (int x = 0; x < 16; x++) {
                Block block = world.getHighestBlockAt(startX + x, startZ + 0);
                // Border spots sit one block above the surface; the four loops add 64 spots.
                edges.add(new Location(world, block.getX(), block.getY() + 1, block.getZ()));
            }
            // South
            for (int x = 0; x < 16; x++) {
                Block block = world.getHighestBlockAt(startX + x, startZ + 15);
                edges.add(new Location(world, block.getX(), block.getY() + 1, block.getZ()));
            }
            // West
            for (int z = 0; z < 16; z++) {
                Block block = world.getHighestBlockAt(startX + 0, startZ + z);
                edges.add(new Location(world, block.getX(), block.getY() + 1, block.getZ()));
            }
            // East
            for (int z = 0; z < 16; z++) {
                Block block = world.getHighestBlockAt(startX + 15, startZ + z);
                edges.add(new Location(world, block.getX(), block.getY() + 1, block.getZ()));
            }

            // Interior spots cover the inner 12 by 12 columns, two blocks in from each edge, with
            // random columns skipped, and stay at the surface block's own height.
            for (int x = 2; x < 14; x++) {
                for (int z = 2; z < 14; z++) {
                    // More empty space
                    if (MathUtils.hasChance(30)) continue;
                    Block block = world.getHighestBlockAt(startX + x, startZ + z);
                    interior.add(new Location(world, block.getX(), block.getY(), block.getZ()));
                }
            }
        }

        // Delay 0 and period 1: runs at once, then every tick.
        setTask(new PlunderTask(this, bossBarRange, edges, interior, bossBarMode).runTaskTimerAsynchronously(Kingdoms.get(), 0, 1));
    }

    public void spawnParticles(List<Location> borderLocations, List<Location> locations) {
        // Only the border depends on state; interior effects don't.
        ParticleDisplay display = this.stateStyles.get(this.state).display;
        for (Location l : borderLocations) {
            display.spawn(l);
        }
        for (Location l : locations) {
            // The effect comes from the block coordinates, so a spot keeps it every time. With
            // integer division, block (10, 64, 3) gives 64 + 10 + 195 / 8 = 98, and 98 % 4 = 2,
            // campfire smoke. Math.abs folds negative remainders back into 0 to 3: -5 % 4 = -1
            // becomes 1.
            switch (Math.abs((l.getBlockY() + l.getBlockX() + l.getBlockZ() * 65 / 8) % 4)) {
                case 0:
                    l.getWorld().playEffect(l, Effect.MOBSPAWNER_FLAMES, 1);
                    // Flames also get the large smoke
                case 1:
                    ParticleDisplay.simple(l, Particle.SMOKE_LARGE).directional().offset(0, 0.1, 0).withExtra(0.5).spawn();
                    break;
                case 2:
                    ParticleDisplay.simple(l, Particle.CAMPFIRE_COSY_SMOKE).directional().offset(0, 0.1, 0).withExtra(0.5).spawn();
                    break;
                case 3:
                    ParticleDisplay.colored(l, Color.BLACK, 3f).withCount(2).spawn();
                    break;
            }
        }
    }

    public double getAttackerCaptureProgress() {
        return this.captureProgress;
    }

    /**
     * Set by PlunderTask each tick: CAPTURING on attacker majority, PROTECTED otherwise, ties
     * included.
     */
    public enum State {
        CAPTURING,
        PROTECTED
    }
}
