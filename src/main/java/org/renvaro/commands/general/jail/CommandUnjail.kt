/*
 * Frees a member of the sender's kingdom from jail. It makes the same sender, kingdom, argument
 * and JAIL permission checks as the jail command, then needs the target to be a member with a
 * stored jail cell. Tab completion offers only the members that have a stored cell, matching what
 * the command accepts.
 */
package org.renvaro.commands.general.jail

import org.bukkit.OfflinePlayer
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.constants.player.StandardKingdomPermission
import org.renvaro.managers.structures.JailManager
import org.renvaro.utils.KingdomsBukkitExtensions
import org.renvaro.utils.string.StringUtils

class CommandUnjail : KingdomsCommand("unjail", true) {
    override fun executeX(context: CommandContext): CommandResult {
        if (context.assertPlayer()) return CommandResult.FAILED
        if (context.assertHasKingdom()) return CommandResult.FAILED
        if (context.requireArgs(1)) return CommandResult.FAILED

        val player = context.senderAsPlayer()
        val kp = context.kingdomPlayer
        val kingdom = context.kingdom!!
        if (!kp.hasPermission(StandardKingdomPermission.JAIL)) return context.fail(StandardKingdomPermission.JAIL.deniedMessage, "permission", StringUtils.configOption(StandardKingdomPermission.JAIL))

        val targetPlayer = context.getOfflinePlayer(0) ?: return CommandResult.FAILED
        val targetKp = KingdomsBukkitExtensions.asKingdomPlayer(targetPlayer)
        // Membership is checked against the sender's own kingdom, so only its own members can be
        // freed here.
        if (!kingdom.isMember(targetPlayer)) return context.fail(null)
        // A member with no stored jail cell is not jailed, so there is nothing to release.
        if (targetKp.jailCell == null) return context.fail(null)

        // The jail releases the player to the world spawn. A stored cell whose jail is gone is only
        // cleared.
        val cell = JailManager.getCell(targetPlayer)
        if (cell != null) cell.release() else targetKp.setJailCell(null)

        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        if (context.isPlayer) {
            val kingdom = context.kingdom ?: return emptyTab()
            // Filtering on jailCell keeps suggestions to members this command would accept.
            if (context.isAtArg(0)) return context.suggest(
                    0,
                    kingdom.members
                            .map(KingdomsBukkitExtensions::asOfflinePlayer)
                            .filter { KingdomsBukkitExtensions.asKingdomPlayer(it).jailCell != null }
                            .map(OfflinePlayer::getName)
            )
        }
        return emptyTab()
    }
}
