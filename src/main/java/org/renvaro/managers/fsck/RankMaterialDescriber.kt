/*
 * Describes a rank's material within a group: the group as context, the rank in short form and the
 * material's enum name.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Group
import org.renvaro.constants.player.Rank
import org.renvaro.locale.provider.MessageBuilder

private class RankMaterialDescriber(val group: Group, val rank: Rank) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(group)
            .raw("rank", rank.toShortString())
            .raw("material", rank.material.name)
    }
}
