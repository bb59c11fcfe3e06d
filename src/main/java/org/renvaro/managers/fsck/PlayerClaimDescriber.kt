/*
 * Describes a player's claim of a chunk to a message builder by setting the player's offline
 * player as context and then adding the chunk's placeholders.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.LocationUtils

/**
 * Player context plus chunk placeholders; unlike KingdomLandDescriber, no kingdom id is written.
 */
class PlayerClaimDescriber(private val player: KingdomPlayer, private val location: SimpleChunkLocation) : (MessageBuilder) -> Unit {
    private fun addEdits(builder: MessageBuilder) {
        // The context is set before the chunk edits are added, both on the same builder that was
        // passed in.
        builder.withContext(player.offlinePlayer)
        LocationUtils.getChunkEdits(builder, location, "")
    }

    override fun invoke(builder: MessageBuilder) = addEdits(builder)
}
