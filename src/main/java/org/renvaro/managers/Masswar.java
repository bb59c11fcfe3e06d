package org.renvaro.managers;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.events.masswar.MassWarEndEvent;
import org.renvaro.events.masswar.MassWarStartEvent;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.time.TimeFormatter;
import org.renvaro.utils.time.TimeUtils;

import java.time.Duration;

/**
 * The mass war: a server-wide period in which the invasions.yml "masswar" rules apply. Starting and
 * ending it fire {@link MassWarStartEvent} and {@link MassWarEndEvent} and announce it to everyone.
 */
public final class Masswar {
    private static final Masswar INSTANCE = new Masswar();
    private BukkitTask endTask;
    private long endTime;

    private Masswar() {
    }

    public static Masswar getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return endTask != null;
    }

    /**
     * Milliseconds until the running mass war ends, 0 when none runs.
     */
    public long getTimeLeft() {
        return isRunning() ? Math.max(0, endTime - System.currentTimeMillis()) : 0;
    }

    /**
     * Starts a mass war for the duration, or extends the running one to end then.
     */
    public void start(Duration duration) {
        boolean wasRunning = isRunning();
        if (wasRunning) endTask.cancel();
        endTime = System.currentTimeMillis() + duration.toMillis();
        endTask = Bukkit.getScheduler().runTaskLater(Kingdoms.get(), this::stop, TimeUtils.toTicks(duration));
        if (wasRunning) return;
        callAsync(new MassWarStartEvent());
        KingdomsLang.MASSWAR_STARTED.sendEveryoneMessage("time", TimeFormatter.of(duration.toMillis()));
    }

    public void stop() {
        if (!isRunning()) return;
        endTask.cancel();
        endTask = null;
        callAsync(new MassWarEndEvent());
        KingdomsLang.MASSWAR_ENDED.sendEveryoneMessage();
    }

    /**
     * The mass war events are asynchronous, and a server refuses those on its main thread.
     */
    private static void callAsync(Event event) {
        Bukkit.getScheduler().runTaskAsynchronously(Kingdoms.get(), () -> Bukkit.getPluginManager().callEvent(event));
    }
}
