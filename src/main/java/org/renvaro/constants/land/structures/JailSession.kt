/*
 * Holds one player's jail term: the issuer, its length, bail, daily free-hour windows and required
 * items. The start time is taken from the wall clock, in epoch milliseconds, when the session is
 * created. A structure calls notifyPlayerAndTeleport to message the player once and move them to
 * its spawn. currentFreeHours tells which window, if any, is open right now.
 */
package org.renvaro.constants.land.structures

import java.time.Duration
import java.time.LocalTime
import java.util.ArrayList
import java.util.UUID

import org.bukkit.inventory.ItemStack
import org.renvaro.constants.land.structures.objects.JailStructure
import org.renvaro.locale.messenger.StaticMessenger
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.KingdomsBukkitExtensions.asOfflinePlayer
import org.renvaro.utils.KingdomsBukkitExtensions.asPlayer
import org.renvaro.utils.time.TimeFormatter
import org.renvaro.utils.time.TimeRange
import org.renvaro.utils.time.TimeUtils

class JailSession(
    /** The criminal */
    val jailedPlayer: UUID,
    /** The person who sent it */
    val issuer: UUID,
    var jailPeriod: Duration,
    var bail: Double=0.0,
    var freeHours:List<TimeRange> = ArrayList(),
    var requiredItems: List<ItemStack> = ArrayList()
) {
    var since: Long = System.currentTimeMillis()
    /**
     * Lets repeated teleports happen without repeating the jail message.
     */
    private var notified = false
    fun notifyPlayerAndTeleport(structure: JailStructure) {
        // The player must be online, otherwise this throws.
        val player = jailedPlayer.asPlayer()!!
        if (!notified) {
            StaticMessenger("{\$e}You've been jailed by {\$es}%jail_issuer% {\$e}for {\$es}%jail_period%").sendError(player,
                    MessageBuilder().raws("jail_issuer", issuer.asOfflinePlayer().name, "jail_period", TimeFormatter.of(jailPeriod.toMillis())))
            notified = true
        }

        player.teleport(structure.jailSpawn!!)
    }

    /**
     * Returns the current period of free hours.
     */
    val currentFreeHours: TimeRange? get() {
        val now = LocalTime.now(TimeUtils.TIME_ZONE)
        // Both ends are exclusive, so at exactly 12:00 a 08:00 to 12:00 window is not found; the
        // first matching window in list order wins, and null means none is open.
        return freeHours.find {
            val from = it.from
            val to = it.to
            now.isAfter(from) && now.isBefore(to)
        }
    }
}
