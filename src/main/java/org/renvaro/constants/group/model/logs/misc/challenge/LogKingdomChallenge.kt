/*
 * Logs a kingdom challenge by storing the kingdom key and start time on top of the player data
 * kept by LogPlayerOperator. The fields are saved under "kingdom" and "startTime". addEdits
 * formats the start time and chooses the message context from the subclass type and the player's
 * current kingdom.
 */
package org.renvaro.constants.group.model.logs.misc.challenge

import java.util.UUID

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator
import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.time.TimeUtils

abstract class LogKingdomChallenge : LogPlayerOperator {
    private lateinit var kingdomId: UUID
    private var startTime: Long = 0

    protected constructor()

    /**
     * Passes the player's id up so LogPlayerOperator keeps the acting player.
     */
    constructor(kingdom: Kingdom, player: KingdomPlayer, startTime: Long) : super(player.id) {
        kingdomId = kingdom.dataKey
        this.startTime = startTime
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        super.deserialize(context)
        val dataProvider = context.dataProvider
        // The !! makes a log with no stored kingdom fail with NullPointerException while loading.
        kingdomId = dataProvider["kingdom"].asUUID()!!
        startTime = dataProvider["startTime"].asLong()
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        super.serialize(context)
        val setter = context.dataProvider
        setter.setUUID("kingdom", kingdomId)
        setter.setLong("startTime", startTime)
    }

    override fun addEdits(builder: MessageBuilder) {
        super.addEdits(builder)
        builder.raw("start_time", TimeUtils.getDateAndTime(startTime))
        val player = player.offlinePlayer

        val kingdomPlayer = KingdomPlayer.getKingdomPlayer(player)
        // Challenger logs always use the player as context and the logged kingdom as the other
        // party.
        if (this is LogKingdomChallenger) {
            val kingdom = Kingdom.getKingdom(kingdomId)
            builder.withContext(player).other(kingdom)
            return
        }

        // If the player is no longer in the logged kingdom, the kingdom becomes the context and
        // the player's name is supplied separately; otherwise the player is the context.
        if (kingdomPlayer.kingdomId != kingdomId) {
            builder.withContext(Kingdom.getKingdom(kingdomId))
                .raw("player", player.name)
            return
        }
        builder.withContext(player)
    }
}
