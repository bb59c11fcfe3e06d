/*
 * Describes a player's node within a group: the group as context, the group name and id, the
 * player's name and UUID, and the node string.
 */
package org.renvaro.managers.fsck

import org.bukkit.OfflinePlayer
import org.renvaro.constants.group.Group
import org.renvaro.locale.provider.MessageBuilder

private class PlayerNodeDescriber(val group: Group, val player: OfflinePlayer, val node: String) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(group)
            .raw("name", group.name)
            .raw("id", group.id)
            .raw("player", player.name)
            .raw("player_id", player.uniqueId)
            .raw("node", node)
    }
}
