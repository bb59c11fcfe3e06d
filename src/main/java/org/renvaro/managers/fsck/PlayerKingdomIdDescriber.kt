/*
 * Describes a player paired with a UUID: the player's offline player is set as the builder's
 * context and the given UUID is added as the uuid placeholder.
 */
package org.renvaro.managers.fsck

import java.util.UUID

import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.provider.MessageBuilder

class PlayerKingdomIdDescriber(private val player: KingdomPlayer, private val uuid: UUID) : (MessageBuilder) -> Unit {
    private fun addEdits(builder: MessageBuilder) {
        builder.withContext(player.offlinePlayer)
        builder.raw("uuid", uuid)
    }

    override fun invoke(builder: MessageBuilder) = addEdits(builder)
}
