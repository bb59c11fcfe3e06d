/*
 * Describes a rank in sorted mode: group name and id, the rank's node and current priority, the
 * encoded priority, which may be null, and the expected priority.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Group
import org.renvaro.constants.player.Rank
import org.renvaro.locale.provider.MessageBuilder

private class SortedPriorityDescriber(val group: Group, val rank: Rank, val encodedPriority: Int?, val expectedPriority: Int) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(group)
            .raw("name", group.name)
            .raw("id", group.id)
            .raw("node", rank.node)
            .raw("priority", rank.priority)
            .raw("encoded_priority", encodedPriority)
            .raw("expected_priority", expectedPriority)
            .raw("mode", "sorted")
    }
}
