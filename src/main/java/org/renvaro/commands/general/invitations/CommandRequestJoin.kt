/*
 * Lets a player without a kingdom send a join request to the kingdom named in the first argument.
 * It rejects a duplicate request and one that fails the join requirements, alerts online members
 * who hold INVITE, confirms to the sender and only then records the request.
 */
package org.renvaro.commands.general.invitations

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.constants.player.StandardKingdomPermission
import org.renvaro.locale.KingdomsLang
import org.renvaro.managers.inviterequests.JoinRequests
import org.renvaro.utils.KingdomsBukkitExtensions.asKingdomPlayer

class CommandRequestJoin : KingdomsCommand("requestJoin", true) {
    override fun executeX(context: CommandContext): CommandResult {
        if (context.assertPlayer()) return CommandResult.FAILED
        // The kingdom is read from argument 0, so at least one argument is required before
        // getKingdom runs.
        if (context.requireArgs(1)) return CommandResult.FAILED

        val kPlayer = context.kingdomPlayer
        if (kPlayer.hasKingdom()) return context.fail(KingdomsLang.COMMAND_JOIN_ALREADY_IN_KINGDOM)
        var kingdom = context.getKingdom(0) ?: return CommandResult.FAILED

        // Requests are keyed by player id, so a second request to the same kingdom is refused
        // rather than replacing the first.
        if (JoinRequests.getJoinRequests(kingdom).containsKey(kPlayer.id)) {
            return context.fail(KingdomsLang.COMMAND_REQUESTJOIN_ALREADY_SENT)
        }
        // These are the same requirements CommandJoinRequests checks again when a member accepts.
        var fail = CommandAccept.checkRequirementsToJoin(context.senderAsPlayer(), kingdom)
        if (fail != null) return context.fail(fail)
        kingdom.onlineMembers
                .filter { it.asKingdomPlayer().hasPermission(StandardKingdomPermission.INVITE) }
                .forEach { context.sendMessage(it, KingdomsLang.COMMAND_REQUESTJOIN_SENT_ANNOUNCE) }
        // The kingdom is set as context only after the member alerts, so it affects only the
        // sender's confirmation.
        context.settings.withContext(kingdom)
        context.sendMessage(KingdomsLang.COMMAND_REQUESTJOIN_SENT)
        JoinRequests.sendJoinRequestTo(kPlayer, kingdom)
        return CommandResult.SUCCESS
    }

    /**
     * Only the first argument is completed, with kingdom names.
     */
    override fun tabComplete(context: CommandTabContext): List<String> {
        return context.getKingdoms(0)
    }
}
