/*
 * Records a kingdom invasion as an audit log entry. The invasion constructor copies the attacker,
 * ransack flag, lands, start point and outcome from an Invasion. serialize and deserialize write
 * and read those fields under matching keys. addEdits turns the fields into message placeholders
 * and picks a player or kingdom context. An instance made with the no-arg constructor has no
 * lateinit fields set, so deserialize must run before serialize or addEdits touch it.
 */
package org.renvaro.constants.group.model.logs.lands

import java.util.HashSet
import java.util.Locale
import java.util.UUID

import org.bukkit.Bukkit
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.model.logs.AuditLog
import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.managers.invasions.Invasion
import org.renvaro.utils.LocationUtils
import org.renvaro.utils.internal.FastUUID

abstract class LogKingdomInvade : AuditLog {
    /**
     * Like the other lateinit fields, this is unset until the invasion constructor or deserialize
     * assigns it, and reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var invaderPlayer: UUID

    lateinit var correspondingKingdom: UUID

    var ransackMode = false

    lateinit var result: Invasion.Result

    lateinit var affectedLands: Set<SimpleChunkLocation>

    lateinit var startLocation: SimpleLocation

    /**
     * Leaves every lateinit field unassigned; deserialize is what fills them in this case.
     */
    internal constructor()

    internal constructor(invasion: Invasion) : this() {
        ransackMode = invasion.isRansackMode
        affectedLands = invasion.affectedLands
        // Converts the invasion's start location into the stored SimpleLocation form that
        // serialize writes as text.
        startLocation = SimpleLocation.of(invasion.startLocation)
        invaderPlayer = invasion.invaderPlayer.uniqueId
        // The other party's key is stored: the invaded side's log names the attacking kingdom,
        // the invader's the defending one.
        correspondingKingdom = if (this is LogKingdomInvaded) invasion.attacker.dataKey else invasion.defender.dataKey
        result = invasion.result
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        super.deserialize(context)
        val dataProvider = context.dataProvider
        ransackMode = dataProvider["ransackMode"].asBoolean()
        // The !! makes a missing startLocation fail at once with NullPointerException rather than
        // parsing null.
        startLocation = SimpleLocation.fromString(dataProvider["startLocation"].asString()!!)
        affectedLands =
            dataProvider["affectedLands"].asCollection(HashSet()) { lands: HashSet<SimpleChunkLocation>, section: SectionableDataGetter ->
                lands.add(
                    section.asSimpleChunkLocation()
                )
            }
        invaderPlayer = FastUUID.fromString(dataProvider["invaderPlayer"].asString())
        correspondingKingdom = FastUUID.fromString(dataProvider["correspondingKingdom"].asString())
        // valueOf throws IllegalArgumentException if the stored name matches no Result constant;
        // serialize writes result.name, so the two sides must stay in step.
        result = Invasion.Result.valueOf(dataProvider["result"].asString()!!)
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        super.serialize(context)
        val setter = context.dataProvider
        setter.setBoolean("ransackMode", ransackMode)
        // Stored via toString and read back with fromString in deserialize, so both must keep the
        // same text format.
        setter.setString("startLocation", startLocation.toString())
        setter["affectedLands"].setCollection(affectedLands) { section: SectionCreatableDataSetter, land: SimpleChunkLocation ->
            section.setSimpleChunkLocation(
                land
            )
        }
        setter.setUUID("invaderPlayer", invaderPlayer)
        setter.setUUID("correspondingKingdom", correspondingKingdom)
        setter.setString("result", result.name)
    }

    override fun addEdits(builder: MessageBuilder) {
        super.addEdits(builder)
        builder.raw("ransack-mode", if (ransackMode) KingdomsLang.ENABLED.parse() else KingdomsLang.DISABLED.parse())
        // For lands A and B this yields "{$s}A{$sep},\n {$s}B". An empty set yields just "{$s}".
        builder.parse("affected-lands", "{\$s}" + affectedLands.joinToString("{\$sep},\n {\$s}"))
        builder.parse("start-location", LocationUtils.parseLocation(startLocation))
        builder.parse("chunk", LocationUtils.parseChunk(startLocation.toSimpleChunkLocation()))
        // Locale.ENGLISH keeps the lowercasing independent of the server's default locale.
        builder.parse("result", result.name.lowercase(Locale.ENGLISH))

        val player = Bukkit.getOfflinePlayer(invaderPlayer)
        val kingdomPlayer = KingdomPlayer.getKingdomPlayer(player)
        val kingdom = Kingdom.getKingdom(correspondingKingdom)
        // Uses the invader's kingdom at render time: if that kingdom is the logged one, the
        // message is framed around the player, otherwise around the logged kingdom.
        if(correspondingKingdom == kingdomPlayer.kingdomId) {
            builder.withContext(player)
        } else builder.withContext(kingdom)
    }
}
