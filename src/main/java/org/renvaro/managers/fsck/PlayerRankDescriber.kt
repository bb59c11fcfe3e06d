/*
 * Describes a player's rank in a kingdom with the player as context, adding kingdom_id, player_id
 * and the rank node; a missing rank node is shown as the text null.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.provider.MessageBuilder

private class PlayerRankDescriber(private val player: KingdomPlayer, private val kingdom: Kingdom) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(player.offlinePlayer)
            .raw("kingdom_id", kingdom.id)
            .raw("player_id", player.id)
            .raw("rank", player.rankNode ?: "null")
    }
}
