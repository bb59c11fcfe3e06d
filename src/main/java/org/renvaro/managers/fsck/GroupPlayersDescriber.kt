/*
 * Fills a MessageBuilder with a group's name and id, plus its players formatted by PlayerFormatter
 * and joined with the literal text {$sep}, between them.
 */
package org.renvaro.managers.fsck

import org.bukkit.OfflinePlayer
import org.renvaro.constants.group.Group
import org.renvaro.locale.provider.MessageBuilder

private class GroupPlayersDescriber(private val group: Group, val players: List<OfflinePlayer>) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(group)
            .raw("name", group.name)
            .raw("id", group.id)
            .parse("players", players.joinToString(separator = "{\$sep}, ", transform = PlayerFormatter))
    }
}
