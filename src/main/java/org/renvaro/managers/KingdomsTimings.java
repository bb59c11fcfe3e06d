/*
 * Collects millisecond timestamps in a shared map, keyed either by a caller-supplied label or by
 * the method that called addTiming, and converts a key's list into an average rate per minute.
 * Nothing is recorded until enable() is called. enable() registers this class once as a listener,
 * so joins, quits, world and land changes, turret activations and GUI openings are logged under
 * fixed labels.
 */
package org.renvaro.managers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.renvaro.events.general.KingdomGUIOpenEvent;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.events.lands.LandChangeEvent;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.internal.jdk.Java10;

public final class KingdomsTimings implements Listener {
    /**
     * Each list holds timestamps in the order they were added; keys are label strings or Method
     * objects.
     */
    public static final Map<Object, List<Long>> TIMINGS = new HashMap<>();
    /**
     * registered stops a second enable() from registering a duplicate listener.
     */
    private static boolean enabled = false;
    private static boolean registered = false;

    public static boolean isEnabled(){
        return enabled;
    }

    /**
     * Averages the gaps between consecutive timestamps and divides one minute by it: for 0, 1000
     * and 3000 ms the gaps are 1000 and 2000, the average is 1500, and the rate is 60000 / 1500 =
     * 40.
     */
    public static double getAverageTimesPerMinute(List<Long> longs) {
        // Fewer than two timestamps give no gap, so the rate is 0.
        if (longs.size() <= 1) return 0;
        Long last = null;
        List<Long> times = new ArrayList<>(longs.size());
        for (Long current : longs) {
            if (last != null) {
                times.add(Math.abs(current - last));
            }
            last = current;
        }

        // The average uses integer division; if every gap is 0 the double division below yields
        // Infinity.
        long result = times.stream().mapToLong(l -> l).sum() / times.size();
        return 1000 * 60 / (double) result;
    }

    public static void enable(){
        enabled = true;
        if (!registered){
            Bukkit.getPluginManager().registerEvents(new KingdomsTimings(), Kingdoms.get());
            registered = true;
        }
    }

    public static void addTiming(){
        if (!enabled) return;
        // The key is the Method that getMethodOfCaller(2) resolves, so each calling method gets
        // its own list.
        Method caller = Java10.getMethodOfCaller(2);
        List<Long> longs = TIMINGS.computeIfAbsent(caller, o -> new ArrayList<>());
        longs.add(System.currentTimeMillis());
    }

    public static void addTiming(Object key){
        if (!enabled) return;
        List<Long> longs = TIMINGS.computeIfAbsent(key, o -> new ArrayList<>());
        longs.add(System.currentTimeMillis());
    }

    /**
     * MONITOR priority with ignoreCancelled means only events that were not cancelled are counted.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void moveToAnotherChunk(LandChangeEvent e) {
        addTiming("Changed Land");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void changeWorlds(PlayerChangedWorldEvent e) {
        addTiming("Changed World");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void playerJoined(PlayerJoinEvent e) {
        addTiming("Player Join");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void playerLeft(PlayerQuitEvent e) {
        addTiming("Player Quit");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void turretActivated(TurretActivateEvent e) {
        addTiming("Turret Activation");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void guiOpened(KingdomGUIOpenEvent e) {
        addTiming("GUI Opened");
    }

}
