/*
 * Keeps audit logs whose operator player id equals the given UUID, excluding non-player logs and
 * those with a null player, and exposes that player's offline name as a placeholder.
 */
package org.renvaro.managers.logger.gui

import java.util.UUID
import org.bukkit.Bukkit
import org.renvaro.abstraction.PlayerOperator
import org.renvaro.constants.group.model.logs.AuditLog
import org.renvaro.locale.provider.MessageBuilder

class AuditLogPlayerFilter(val player: UUID) : AuditLogFilter {
    override fun include(log: AuditLog): Boolean {
        return log is PlayerOperator && log.getPlayer()?.id == player
    }

    override fun addEdits(settings: MessageBuilder) {
        settings.raw("filters_player_name", Bukkit.getOfflinePlayer(player).name)
    }
}
