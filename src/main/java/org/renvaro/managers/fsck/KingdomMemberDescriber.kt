/*
 * Describes a player in relation to a kingdom by setting the kingdom as context on a
 * MessageBuilder and adding the kingdom's and the player's ids as placeholders.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.provider.MessageBuilder

class KingdomMemberDescriber(private val kingdom: Kingdom, private val player: KingdomPlayer) : (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        builder.withContext(kingdom).raw("kingdom_id", kingdom.id)
            .raw("player_id", player.id)
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}
