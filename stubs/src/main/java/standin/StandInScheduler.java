// Stands in for the game server's scheduler (org.bukkit.scheduler.BukkitScheduler): sync tasks run on tick(), async tasks on a thread pool from the next tick().
package standin;

import net.minecraft.server.MinecraftServer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sync tasks wait for {@link #tick(int)}: a task with delay d (at least 1) runs on the d-th following tick,
 * a timer then every period ticks. Async tasks start on the next tick, as the server hands them to its pool at the
 * next tick; from there they run on a pool, their delays and periods counting 50 ms a tick.
 */
public final class StandInScheduler implements BukkitScheduler {
    private final Logger logger;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final Set<Integer> asyncBusy = ConcurrentHashMap.newKeySet(); // async tasks running or about to start
    private final Queue<Runnable> asyncPending = new ConcurrentLinkedQueue<>(); // async tasks waiting for the next tick
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(16, r -> {
        Thread thread = new Thread(r, "Stand-in Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** Advances n ticks; on each, runs the sync tasks that are due, in the order they were scheduled. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            long start = System.nanoTime();
            long now = ++currentTick;
            for (Runnable pending; (pending = asyncPending.poll()) != null; ) pending.run();
            List<Task> due = new ArrayList<>();
            for (Task task : tasks.values()) {
                if (task.sync && task.nextRun <= now) due.add(task);
            }
            due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
            for (Task task : due) {
                if (task.cancelled) continue;
                if (task.period > 0) task.nextRun = now + task.period;
                else tasks.remove(task.id);
                task.execute();
            }
            MinecraftServer.getServer().tickTook(System.nanoTime() - start);
        }
    }

    /**
     * True if a one-shot sync task (scheduled with runTask or a delay of one tick) or an async task is waiting for the
     * next tick.
     */
    public boolean hasImmediateTasks() {
        if (!asyncPending.isEmpty()) return true;
        long next = currentTick + 1;
        for (Task task : tasks.values()) {
            if (task.sync && task.period <= 0 && !task.cancelled && task.nextRun <= next) return true;
        }
        return false;
    }

    /** The id of the last task scheduled so far. */
    public int getLastTaskId() {
        return ids.get();
    }

    /**
     * Waits up to timeoutMillis until no async task scheduled after the task afterTaskId is running or about to start;
     * true if they all finished.
     */
    public boolean awaitAsync(int afterTaskId, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (asyncBusy.stream().anyMatch(id -> id > afterTaskId)) {
            if (System.currentTimeMillis() >= end) return false;
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        checkEnabled(plugin);
        period = period == 0 ? 1 : period; // as the server does: a period of 0 repeats every tick
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, true, period);
        task.nextRun = currentTick + Math.max(1, delay);
        tasks.put(task.id, task);
        return task;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return runTaskLaterAsynchronously(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return runTaskTimerAsynchronously(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable runnable, long delay, long period) {
        checkEnabled(plugin);
        period = period == 0 ? 1 : period;
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, false, period);
        tasks.put(task.id, task);
        long periodTicks = period;
        asyncPending.add(() -> startAsync(task, Math.max(0, delay) * 50, periodTicks));
        return task;
    }

    /** Hands an async task to the pool on its first tick (none once cancelled). */
    private void startAsync(Task task, long delayMillis, long period) {
        if (task.cancelled) return;
        if (delayMillis == 0) { // counted from now, so awaitAsync waits for it
            task.countedUpFront = true;
            asyncBusy.add(task.id);
        }
        Runnable body = () -> {
            if (task.countedUpFront && task.runs == 0) {
                if (!task.firstRunClaimed.compareAndSet(false, true)) return; // cancelled first
            } else {
                asyncBusy.add(task.id);
            }
            try {
                if (task.cancelled) return;
                if (task.period <= 0) tasks.remove(task.id);
                task.execute();
            } finally {
                task.runs++;
                asyncBusy.remove(task.id);
            }
        };
        task.future = period > 0
                ? pool.scheduleAtFixedRate(body, delayMillis, period * 50, TimeUnit.MILLISECONDS)
                : pool.schedule(body, delayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.get(taskId);
        if (task != null) task.cancel();
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks.values()) {
            if (task.plugin == plugin) task.cancel();
        }
    }

    @Override
    public boolean isQueued(int taskId) {
        Task task = tasks.get(taskId);
        return task != null && !task.cancelled;
    }

    /** Cancels every task and stops the pool, waiting briefly for running async tasks. */
    void shutdown() {
        for (Task task : tasks.values()) task.cancel();
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void checkEnabled(Plugin plugin) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final boolean sync;
        final long period;
        volatile long nextRun;
        volatile boolean cancelled;
        volatile int runs;
        volatile boolean countedUpFront;
        final AtomicBoolean firstRunClaimed = new AtomicBoolean();
        volatile ScheduledFuture<?> future;

        Task(int id, Plugin plugin, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        void execute() {
            try {
                runnable.run();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Task #" + id + " for " + plugin.getName() + " generated an exception", t);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return plugin;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(id);
            ScheduledFuture<?> f = future;
            if (f != null) f.cancel(false);
            if (countedUpFront && firstRunClaimed.compareAndSet(false, true)) {
                asyncBusy.remove(id); // cancelled before its first run: no longer awaited
            }
        }
    }
}
