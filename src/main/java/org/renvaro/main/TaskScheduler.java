package org.renvaro.main;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * The plug-in's asynchronous tasks, run on the server's async scheduler.
 */
public final class TaskScheduler {
    private final Plugin plugin;
    private final Executor async;

    TaskScheduler(Plugin plugin) {
        this.plugin = plugin;
        this.async = task -> Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }

    public Executor async() {
        return async;
    }

    /**
     * Runs the task asynchronously once the delay has passed (a tick is 50 ms).
     */
    public void asyncLater(Duration delay, Runnable task) {
        Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, task, Math.max(0L, delay.toMillis() / 50L));
    }

    public CompletableFuture<Void> runFuture(Runnable task) {
        return CompletableFuture.runAsync(task, async);
    }

    public <T> CompletableFuture<T> supplyFuture(Supplier<T> supplier) {
        return CompletableFuture.supplyAsync(supplier, async);
    }
}
