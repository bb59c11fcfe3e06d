/*
 * Fills a message builder with the player's offline-player context and the raw placeholders
 * nation_id, player_id and rank, where a missing nation rank node becomes the text "null".
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Nation
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.provider.MessageBuilder

class NationRankDescriber(private val player: KingdomPlayer, private val nation: Nation) : (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        builder.withContext(player.offlinePlayer)
            .raw("nation_id", nation.id)
            .raw("player_id", player.id)
            .raw("rank", player.nationRankNode ?: "null")
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}
