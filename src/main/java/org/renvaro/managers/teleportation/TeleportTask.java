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
     * The error goes to this task's player, not the moved entity passed to the callback. Returns
     * this for chaining.
     */
    public TeleportTask assignBasicMoveChecks() {
        this.onAnyMove(p -> {
            KingdomsLang.TELEPORTS_MOVED.sendError(player);
            return true;
        });

        return this;
    }

    /**
     * Delay 0 and a period of 20 ticks: the first run is immediate, then one run per second. The
     * result is not registered anywhere; pass it to a manager's put.
     */
    public static TeleportTask timer(Player player, int seconds, Consumer<BukkitRunnable> tickCallback, Runnable onFinish) {
        BukkitTask task = new TeleportTask$1(seconds, onFinish, player, tickCallback).runTaskTimer(Kingdoms.get(), 0L, 20L);

        return new TeleportTask(player, task);
    }
}
