package org.renvaro.managers.teleportation;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.utils.internal.integer.IntHashMap;

/**
 * Keeps its own set of teleport tasks, keyed by entity ID, while still registering
 * them with the global {@link TpManager}.
 * <p>
 * Putting a new task for a player cancels only the previous task held by this manager.
 *
 * @see TpManager
 */
public class IsolatedTpManager {
    /**
     * Keyed by entity ID, so this manager holds at most one task per entity.
     */
    private final IntHashMap<TeleportTask> tasks = new IntHashMap<>();

    public void put(Player player, BukkitTask task) {
        put(new TeleportTask(player, task));
    }

    public void put(TeleportTask task) {
        // The task is registered globally first, whether or not it replaces one held here.
        TpManager.put(task);

        TeleportTask replaced;

        // Cancel the task that was replaced, if any
        if ((replaced = tasks.put(task.player.getEntityId(), task)) != null) {
            replaced.task.cancel();
        }
    }

    public boolean isTeleporting(Entity player) {
        return tasks.containsKey(player.getEntityId());
    }

    /**
     * Returns the live map, so iteration sees later puts and ends.
     */
    public Iterable<TeleportTask> getTasks() {
        return tasks;
    }

    /**
     * Always ends the global entry too. The result only says whether this manager held a task.
     */
    public boolean end(Entity player) {
        TpManager.end(player);
        TeleportTask task;
        if ((task = tasks.remove(player.getEntityId())) != null) task.task.cancel();
        return task != null;
    }
}
