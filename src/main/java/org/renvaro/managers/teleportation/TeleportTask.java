/*
 * Wraps a player and a scheduled Bukkit task so that move checks from MoveSensitiveAction can be
 * attached to it, and builds countdown teleports. timer starts a Countdown that runs once a second
 * and ends the player's TpManager entry itself when it finishes.
 */
package org.renvaro.managers.teleportation;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.abstraction.MoveSensitiveAction;

public class TeleportTask extends MoveSensitiveAction {
    public final BukkitTask task;
    public final Player player;

    public TeleportTask(Player player, BukkitTask task) {
        this.task = task;
        this.player = player;

    }

    /**
     * Registers a move handler that sends the moved error to this task's player, and returns this
     * so it can be chained after timer.
     */
    public TeleportTask assignBasicMoveChecks() {
        this.onAnyMove(p -> {
            KingdomsLang.TELEPORTS_MOVED.sendError(player);
            return true;
        });

        return this;
    }

    public static TeleportTask timer(Player player, int seconds, Consumer<BukkitRunnable> tickCallback, Runnable onFinish) {
        // The delay is 0 and the period is 20 ticks, so the first run is immediate and later runs
        // come once a second. With seconds = 3, tickCallback runs at ticks 0, 20 and 40, and
        // onFinish runs at tick 60. A value of zero or less finishes on the first run.
        BukkitTask task = new Countdown(seconds, onFinish, player, tickCallback).runTaskTimer(Kingdoms.get(), 0L, 20L);

        return new TeleportTask(player, task);
    }

    private static final class Countdown extends BukkitRunnable {
        private int remainingTicks;
        private int totalTicks;
        private Runnable onFinish;
        private Player player;
        private Consumer tickCallback;

        Countdown(int totalTicks, Runnable onFinish, Player player, Consumer tickCallback) {
            this.totalTicks = totalTicks;
            this.onFinish = onFinish;
            this.player = player;
            this.tickCallback = tickCallback;
            this.remainingTicks = this.totalTicks;
        }

        public final void run() {
            if (this.remainingTicks <= 0) {
                this.onFinish.run();
                TpManager.end(this.player);
                this.cancel();
            } else {
                this.tickCallback.accept(this);
                --this.remainingTicks;
            }
        }
    }
}
