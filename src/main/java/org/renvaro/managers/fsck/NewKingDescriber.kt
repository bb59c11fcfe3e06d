/*
 * Describes a king change with the player as context: kingdom_id, the kingdom's current kingId as
 * old_king_id, and the player's id as new_king_id.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.provider.MessageBuilder

private class NewKingDescriber(private val player: KingdomPlayer, val kingdom: Kingdom) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(player.offlinePlayer)
            .raw("kingdom_id", kingdom.id)
            .raw("old_king_id", kingdom.kingId)
            .raw("new_king_id", player.id)
    }
}
