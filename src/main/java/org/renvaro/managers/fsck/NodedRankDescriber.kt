/*
 * Describes a rank in noded mode: group name and id, the rank's node and priority, and the encoded
 * node, which may be null.
 */
package org.renvaro.managers.fsck

import kotlin.jvm.internal.Ref

import org.renvaro.constants.group.Group
import org.renvaro.constants.player.Rank
import org.renvaro.locale.provider.MessageBuilder

private class NodedRankDescriber(val group: Group, val rank: Rank, val encodedNode: String?, val otherRank: Ref.ObjectRef<Rank?>) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(group)
            .raw("name", group.name)
            .raw("id", group.id)
            .raw("node", rank.node)
            .raw("priority", rank.priority)
            .raw("encoded_node", encodedNode)
            .raw("mode", "noded")
        // other_rank is added only if the Ref holds a rank at the moment invoke runs.
        otherRank.element?.let { builder.raw("other_rank", it.toShortString()) }
    }
}
