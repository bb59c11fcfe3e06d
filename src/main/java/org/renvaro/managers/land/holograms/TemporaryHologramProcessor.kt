/*
 * Shows an item's holograms to a player for a limited time when its style otherwise hides them.
 * spawn keeps one processor per player entity ID and item location in TEMPORARY_HOLOGRAMS, and a
 * repeat spawn reschedules that processor's asynchronous removal task instead of adding another;
 * cancel drops the player's map and stops every pending removal.
 */
package org.renvaro.managers.land.holograms

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask
import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.land.abstraction.KingdomItem
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder
import org.renvaro.main.Kingdoms
import org.renvaro.managers.KingdomsTimings
import org.renvaro.utils.internal.integer.IntHashMap

class TemporaryHologramProcessor(private val player: Player, private val item: KingdomItem<*>, private val delay: Long) {
    private var removalTask: BukkitTask? = null

    init {
        renewRemovalTask()
    }

    fun renewRemovalTask() {
        KingdomsTimings.addTiming()
        // Cancelling the previous task first keeps a single pending removal, so the holograms stay
        // for the full delay counted from the latest call.
        if (removalTask != null) removalTask!!.cancel()
        removalTask = Bukkit.getScheduler().runTaskLaterAsynchronously(Kingdoms.get(), Runnable { item.removeHolograms(listOf(player), true) }, delay)
    }

    companion object {
        /**
         * Player entity ID to hologram location to hologram processor
         */
        @JvmField
        val TEMPORARY_HOLOGRAMS = IntHashMap<MutableMap<SimpleLocation, TemporaryHologramProcessor>>()

        @JvmStatic
        fun cancel(player: Player) {
            val removed = TEMPORARY_HOLOGRAMS.remove(player.entityId) ?: return

            for (tasker in removed.values) {
                // removalTask is set by the init block, so it is non-null for every stored
                // processor.
                tasker.removalTask!!.cancel()
            }
        }

        @JvmStatic
        fun spawn(player: Player, item: KingdomItem<*>) {
            if (!item.style.hideHolograms()) return
            // With no configured time, nothing is scheduled or tracked.
            val delay = KingdomsConfig.Turrets.TEMPORARY_HOLOGRAM_DISPLAY.manager.getTime(PlaceholderContextBuilder().withContext(player)) ?: return
            val temp = TEMPORARY_HOLOGRAMS[player.entityId]
                ?: HashMap<SimpleLocation, TemporaryHologramProcessor>().also { TEMPORARY_HOLOGRAMS.put(player.entityId, it) }
            val existing = temp[item.getLocation()]
            if (existing == null) temp[item.getLocation()] = TemporaryHologramProcessor(player, item, delay) else existing.renewRemovalTask()
        }
    }
}
