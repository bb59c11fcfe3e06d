/*
 * Keeps at most one teleport task per player id. put replaces an earlier task without cancelling
 * it, end removes and cancels, and alreadyTping tells whether a task is registered. Moves and
 * quits are watched, so a countdown ends when the task's move check asks for it or when the player
 * leaves.
 */
package org.renvaro.managers.teleportation;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * The running teleport countdowns of every player. Ending one cancels its task; moving to another
 * block runs the task's move checks, which may end it.
 */
public final class TpManager implements Listener {
    private static final Map<UUID, TeleportTask> TASKS = new ConcurrentHashMap<>();

    public static void put(TeleportTask task) {
        TASKS.put(task.player.getUniqueId(), task);
    }

    public static void end(Entity entity) {
        TeleportTask task = TASKS.remove(entity.getUniqueId());
        // Cancelling the scheduled task stops the countdown; with no task registered, nothing
        // happens.
        if (task != null) task.task.cancel();
    }

    public static boolean alreadyTping(Player player) {
        return TASKS.containsKey(player.getUniqueId());
    }

    /**
     * MONITOR with ignoreCancelled sees only moves that went through, after the other handlers.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onMove(PlayerMoveEvent event) {
        TeleportTask task = TASKS.get(event.getPlayer().getUniqueId());
        if (task == null) return;
        Location from = event.getFrom(), to = event.getTo();
        // Moves within the same block, such as turning the head, are ignored.
        if (to == null || from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) return;
        // The task's move check decides: true ends and cancels it.
        if (task.handleMove(event.getPlayer())) end(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        end(event.getPlayer());
    }
}
