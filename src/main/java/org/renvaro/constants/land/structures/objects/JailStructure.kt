/*
 * A structure that holds at most one jail session and the spot where prisoners are sent. jail
 * stores the session, messages and teleports the prisoner if online, and records this location as
 * their cell. release clears the cell and the session and sends the prisoner to the world spawn;
 * removing the structure releases first. getEdits, serialize and hashCode all draw on the
 * session's fields.
 */
package org.renvaro.constants.land.structures.objects

import org.bukkit.Location
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.constants.land.structures.JailSession
import org.renvaro.constants.land.structures.Structure
import org.renvaro.constants.land.structures.StructureStyle
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.events.items.KingdomItemBreakEvent
import org.renvaro.events.items.KingdomItemRemoveContext
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.KingdomsBukkitExtensions.asKingdomPlayer
import org.renvaro.utils.KingdomsBukkitExtensions.asOfflinePlayer
import org.renvaro.utils.KingdomsBukkitExtensions.asPlayer

class JailStructure(style: StructureStyle, location: SimpleLocation) : Structure(style, location) {
    var jailSession: JailSession? = null
    /**
     * Must be set before an online player is jailed, or the teleport throws.
     */
    var jailSpawn: Location? = null

    override fun getEdits(kingdom: Kingdom?): MessageBuilder {
        val edits = super.getEdits(kingdom)
        val session = jailSession
        if (session != null) {
            val player = session.jailedPlayer.asOfflinePlayer()

            edits.withContext(player)
            edits.raw("jail_player", player.name)
            // The period is given in milliseconds and since in epoch milliseconds, both
            // unformatted.
            edits.raw("jail_period", session.jailPeriod.toMillis())
            edits.raw("jail_bail", session.bail)
            edits.raw("jail_since", session.since)

            // Each window becomes text like "08:00 - 12:00" from the times' own formatting.
            edits.parse("jail_free_hours", session.freeHours.map { "${it.from} - ${it.to}" })
        }
        return edits
    }


    fun jail(jailSession: JailSession) {
        this.jailSession = jailSession
        val player = jailSession.jailedPlayer.asPlayer()
        if (player != null) {
            jailSession.notifyPlayerAndTeleport(this)
        }

        // The cell is recorded even for an offline player.
        jailSession.jailedPlayer.asKingdomPlayer().setJailCell(location)
    }

    override fun remove(context: KingdomItemRemoveContext): KingdomItemBreakEvent<*> {
        // Clears the prisoner's cell before the structure itself is removed.
        if(jailSession != null) release()
        return super.remove(context)
    }
    /**
     * Frees the jailed player
     */
    fun release() {
        // Throws when no session is held, which is why remove checks first.
        val session = jailSession!!
        session.jailedPlayer.asKingdomPlayer().setJailCell(null)
        jailSession = null
        // Offline players are not moved; the world must be loaded, or this throws.
        session.jailedPlayer.asPlayer()?.teleport(location.bukkitWorld!!.spawnLocation)
    }

    override fun hashCode(): Int {
        var result = 465 + super.hashCode()
        val session = jailSession
        if (session != null) {
            result = result * 31 + session.jailedPlayer.hashCode()
            result = result * 31 + session.bail.hashCode()
            // Only list sizes count, so sessions with different items but the same number of them
            // hash alike.
            result = result * 31 + session.requiredItems.size
            result = result * 31 + session.freeHours.size
        }
        return result
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        super.serialize(context)
        val data = context.dataProvider
        val session = jailSession
        if (session != null) {
            // Fields are written flat into the structure's own section, and nothing is added when
            // the cell is empty.
            data.setUUID("jailed", session.jailedPlayer)
            data.setUUID("issuer", session.issuer)
            data.setLong("jailPeriod", session.jailPeriod.toMillis())
            data.setLong("jailedSince", session.since)
            data.setDouble("bail", session.bail)

            data["freeHours"].setCollection(session.freeHours) {dataProvider, range ->
                val from = range.from;
                val to = range.to;

                val section = dataProvider.createSection();
                // Minutes are not zero-padded, so 09:05 is saved as "9:5".
                section.setString("from", "${from.hour}:${from.minute}")
                section.setString("to", "${to.hour}:${to.minute}")
            }
        }
    }

}
