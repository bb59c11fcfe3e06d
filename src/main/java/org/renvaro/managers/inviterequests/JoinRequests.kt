package org.renvaro.managers.inviterequests

import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.player.KingdomPlayer

/**
 * Players' requests to join kingdoms, per kingdom in the order they were sent (kept while the
 * server runs).
 */
object JoinRequests {
    private val requests: MutableMap<UUID, MutableMap<UUID, Long>> = ConcurrentHashMap()

    /**
     * The kingdom's pending requests: requester id to the time it was sent (epoch millis).
     */
    @JvmStatic
    fun getJoinRequests(kingdom: Kingdom): MutableMap<UUID, Long> =
        requests.computeIfAbsent(kingdom.id) { Collections.synchronizedMap(LinkedHashMap()) }

    @JvmStatic
    fun sendJoinRequestTo(requester: KingdomPlayer, kingdom: Kingdom) {
        getJoinRequests(kingdom)[requester.id] = System.currentTimeMillis()
    }

    /**
     * Removes the request; an accepted requester who has no kingdom yet joins this one.
     *
     * @param by the member who decided
     */
    @JvmStatic
    fun processJoinRequest(kingdom: Kingdom, requester: KingdomPlayer, accept: Boolean, by: KingdomPlayer) {
        if (getJoinRequests(kingdom).remove(requester.id) == null) return
        if (accept && !requester.hasKingdom()) requester.joinKingdom(kingdom)
    }
}
