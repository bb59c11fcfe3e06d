/*
 * Teleports a kingdom member to the start of an invasion on land their kingdom has under attack.
 * This happens at once, or after a countdown that repeats each second. Pending countdowns are kept
 * in a static map from player entity id to scheduler task id, and a second request is refused
 * while an entry exists. The task removes its own entry when it finishes. Quitting always cancels
 * and removes the entry. Taking damage or moving cancels it only when the matching config switch
 * is on.
 */
package org.renvaro.commands.general.teleports;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig.Invasions;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.utils.LocationUtils;

public class CommandTeleport extends KingdomsCommand implements Listener {
    /**
     * Static, so it is shared by every instance and by the countdown task, which reaches it
     * through getPendingTeleports.
     */
    private static final HashMap<Integer, Integer> pendingTeleports = new HashMap<>();
    public CommandTeleport() {
        super("teleport", true);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        Player teleporting = context.senderAsPlayer();

        // Stops one player from running two countdown tasks at once.
        if (pendingTeleports.containsKey(teleporting.getEntityId())) {
            KingdomsLang.COMMAND_TELEPORT_ALREADY_TELEPORTING.sendMessage(teleporting);
            return;
        }


        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(teleporting);
        Kingdom kingdom = kingdomPlayer.getKingdom();
        if (kingdom == null) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendMessage(teleporting);
            return;
        }
        List<Land> landsUnderAttack = kingdom.getLandsUnderAttack();
        if (landsUnderAttack.isEmpty()) {
            KingdomsLang.COMMAND_TELEPORT_NOT_INVADING.sendMessage(teleporting);
            return;
        }
        // Only the first land in the list is used.
        Land invadedLand = landsUnderAttack.get(0);


        // The upgrade's scaling is truncated to an int and subtracted from the configured delay,
        // so a base of 10 with scaling 3.7 gives a 7 second delay.
        int scalingReduction = kingdom.getUpgradeLevel(MiscUpgrade.INVASION_TELEPORTATION) >= 0 ? (int) MiscUpgrade.INVASION_TELEPORTATION.getScaling(kingdom) : 0;
        int delay = Invasions.TELEPORTATION_TELEPORT_DELAY.getManager().getInt() - scalingReduction;
        // A delay of zero or less, or the bypass permission, skips the timer entirely.
        if (delay <= 0 || context.hasPermission(KingdomsPluginPermission.COMMAND_TELEPORT_BYPASS_TIMER, true)) {
            // No timer
            teleporting.teleport(invadedLand.getInvasions().values().iterator().next().getStartLocation());
            KingdomsLang.COMMAND_TELEPORT_TELEPORTED.sendMessage(teleporting);
            return;
        }

        // The task starts with no delay and repeats every 20 ticks, and it decrements before
        // checking. With a delay of 3, the player sees countdown 2, then 1, and is teleported on
        // the third run, about two seconds after the command.
        int taskId = new BukkitRunnable() {
            private int remainingSeconds = delay;

            private Land land = invadedLand;
            private Player player = teleporting;

            @Override
            public void run() {
                if (--remainingSeconds <= 0) {
                    Iterator<Invasion> iterator;

                    // The invasions are read again when the countdown ends; if none remain, the
                    // player is not moved, but the entry is still removed and the task cancelled.
                    if ((iterator = land.getInvasions().values().iterator()).hasNext()) {
                        Invasion invasion = iterator.next();
                        player.teleport(invasion.getStartLocation());
                        KingdomsLang.COMMAND_TELEPORT_TELEPORTED.sendMessage(player);
                    }
                    getPendingTeleports().remove(player.getEntityId());
                    cancel();
                    return;
                }

                KingdomsLang.COMMAND_TELEPORT_TELEPORTING.sendMessage(player,
                        "countdown", remainingSeconds
                );
            }
        }.runTaskTimer(plugin, 0, 20).getTaskId();
        // The entry is stored right after scheduling, since the task's first run happens on a
        // later tick and removes it when finished.
        pendingTeleports.put(teleporting.getEntityId(), taskId);

    }

    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e) {
        // remove returns null when nothing is pending, so only real tasks are cancelled.
        Integer task = pendingTeleports.remove(e.getPlayer().getEntityId());
        if (task != null) Bukkit.getScheduler().cancelTask(task);

    }

    /**
     * Damage that another handler already cancelled does not interrupt the countdown.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInvasionTeleportation(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player)) return;
        if (!Invasions.TELEPORTATION_SHOULD_NOT_BE_DAMAGED.getManager().getBoolean()) return;

        Integer taskId;
        if ((taskId = pendingTeleports.remove(e.getEntity().getEntityId())) != null) {
            Bukkit.getScheduler().cancelTask(taskId);
            KingdomsLang.COMMAND_TELEPORT_CANCELLED.sendMessage(e.getEntity());
        }
    }

    /**
     * Runs at MONITOR priority and skips cancelled moves, so only movement that actually happens
     * cancels the teleport.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onInvasionMove(PlayerMoveEvent e) {
        if (!Invasions.TELEPORTATION_SHOULD_NOT_MOVE.getManager().getBoolean()) return;
        if (!LocationUtils.hasMoved(e.getFrom(), e.getTo())) return;

        Integer taskId;
        if ((taskId = pendingTeleports.remove(e.getPlayer().getEntityId())) != null) {
            Bukkit.getScheduler().cancelTask(taskId);
            KingdomsLang.COMMAND_TELEPORT_CANCELLED.sendMessage(e.getPlayer());
        }
    }

    static Map<Integer, Integer> getPendingTeleports() {
        return pendingTeleports;
    }
}
