/*
 * Stores a log entry about a player and a rank, and keeps that rank across saves and message
 * rendering. Saving lets the parent write the player data first, then writes a "rank" section with
 * the rank handler's data plus a "node" string. Loading reads the same section back in the same
 * order and rebuilds the rank from that node and section.
 */
package org.renvaro.constants.group.model.logs.misc.ranks

import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator
import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.data.handlers.DataHandlerRank
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.managers.structures.RankEditor

abstract class LogRankExistence : LogPlayerOperator {
    /**
     * Null only after the protected constructor, until deserialize fills it.
     */
    private var rank: Rank? = null

    protected constructor(): super()
    constructor(player: KingdomPlayer, rank: Rank) : super(player.id) {
        this.rank = rank
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        super.deserialize(context)
        val data = context.dataProvider.get("rank").asSection()
        rank = DataHandlerRank.deserializeRank(data["node"].asString(), data)
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        super.serialize(context)
        val data = context.dataProvider.createSection("rank")
        DataHandlerRank.serializeRank(rank, data)
        // Throws if the rank was never set.
        data.setString("node", rank!!.node)
    }

    override fun addEdits(builder: MessageBuilder) {
        super.addEdits(builder)
        builder.inheritPlaceholders(RankEditor.getRankEdits(rank))
    }
}
