/*
 * Records when collection began and keeps at most one runnable scheduled through the Bukkit
 * scheduler.
 */
package org.renvaro.managers.logger;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.main.Kingdoms;

abstract class TimedLogCollector {
    private final long started = System.currentTimeMillis();
    private BukkitTask task;

    public long getStarted() {
        return started;
    }

    public void setTask(long delay, Runnable runnable) {
        // Cancelling first leaves only the latest runnable pending, so each call restarts the
        // delay, which is counted in server ticks.
        if (this.task != null) this.task.cancel();
        this.task = Bukkit.getScheduler().runTaskLater(Kingdoms.get(), runnable, delay);
    }
}
