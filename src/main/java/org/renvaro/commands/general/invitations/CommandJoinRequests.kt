/*
 * Lets a kingdom member with the INVITE permission review pending join requests in a paged GUI.
 * The command checks the sender, kingdom and permission, then calls openGUI at page 0. openGUI
 * builds one head item per request from JoinRequests, where a left click accepts and a right click
 * denies. Each handler messages both sides and then calls openGUI again with the same page, so the
 * list is rebuilt from JoinRequests after every decision; page buttons reopen through reopenPage.
 */
package org.renvaro.commands.general.invitations

import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.StandardKingdomPermission
import org.renvaro.gui.GUIAccessor
import org.renvaro.gui.GUIPagination
import org.renvaro.gui.KingdomsGUI
import org.renvaro.gui.OptionHandler
import org.renvaro.locale.KingdomsLang
import org.renvaro.managers.inviterequests.JoinRequests
import org.renvaro.utils.string.StringUtils
import org.renvaro.utils.time.TimeFormatter

class CommandJoinRequests : KingdomsCommand("joinRequests", true) {
    override fun executeX(context: CommandContext): CommandResult {
        // Each assert returns true when the check fails, so the command stops with FAILED before
        // anything reads kingdomPlayer or its kingdom.
        if (context.assertPlayer()) return CommandResult.FAILED
        if (context.assertHasKingdom()) return CommandResult.FAILED

        val player = context.kingdomPlayer

        // Only INVITE is checked, the same permission CommandRequestJoin uses to pick which online
        // members hear about new requests.
        if (!player.hasPermission(StandardKingdomPermission.INVITE)) {
            return context.fail(StandardKingdomPermission.INVITE.deniedMessage, "permission", StringUtils.configOption(StandardKingdomPermission.INVITE))
        }

        openGUI(player, 0)
        return CommandResult.SUCCESS
    }

    companion object {
        @JvmStatic
        fun openGUI(player: KingdomPlayer, page: Int) {
            val gui = GUIAccessor.prepare(player.player, KingdomsGUI.`KINGDOM$JOIN$REQUESTS`)
            // openGUI is public, so any caller must pass a player who belongs to a kingdom, or
            // this non-null assertion throws.
            val kingdom = player.kingdom!!
            // The pagination callback receives the new page number and reopens the whole GUI,
            // rebuilding the entries rather than shifting the current view.
            GUIPagination.paginate(
                    gui,
                    JoinRequests.getJoinRequests(kingdom).entries,
                    "requests",
                    page
            ) { newPage -> reopenPage(player, newPage) }
                    .apply {
                        key.also {
                            // For each request the same option is given that request's sent date
                            // and click handlers, then pushed with the requester's head, giving
                            // one item per request.
                            for ((uuid, time) in value) {
                                val kPlayer = KingdomPlayer.getKingdomPlayer(uuid)
                                val lPlayer = kPlayer.player
                                // The live Player may be null when the requester is offline, while
                                // the OfflinePlayer is always used for the head and message
                                // context.
                                val oPlayer = kPlayer.offlinePlayer

                                it
                                        .setEdits("sent_date", TimeFormatter.dateOf(time))
                                        .on(ClickType.LEFT) { acceptJoinRequest(player, kingdom, kPlayer, lPlayer, oPlayer, page, it) }
                                        .on(ClickType.RIGHT) { denyJoinRequest(kingdom, kPlayer, player, lPlayer, oPlayer, page, it) }
                                        .pushHead(oPlayer)
                            }
                        }
                    }

            gui.open()
        }

        private fun reopenPage(player: KingdomPlayer, page: Int) {
            openGUI(player, page)
        }

        private fun acceptJoinRequest(player: KingdomPlayer, kingdom: Kingdom, kPlayer: KingdomPlayer, lPlayer: Player?, oPlayer: OfflinePlayer, page: Int, handler: OptionHandler) {
            // Requirements are checked again at accept time, since the kingdom or the requester
            // may have changed since the request was sent; on failure the request stays and the
            // GUI is not reopened.
            val fail = CommandAccept.checkRequirementsToJoin(kPlayer.player, kingdom)
            if (fail != null) {
                handler.sendError(fail)
                return
            }

            JoinRequests.processJoinRequest(kingdom, kPlayer, true, kPlayer)
            // Context is shared on the handler settings, so it is switched before each message:
            // the member's context for the note to the requester, then the requester's context for
            // the confirmation shown to the member.
            handler.settings.withContext(player.offlinePlayer)
            if (lPlayer != null) handler.sendMessage(lPlayer, KingdomsLang.COMMAND_JOINREQUESTS_ACCEPTED_PLAYER)
            handler.settings.withContext(oPlayer)
            handler.sendMessage(KingdomsLang.COMMAND_JOINREQUESTS_ACCEPTED_SELF)
            // Reopening at the captured page redraws the list from JoinRequests after this request
            // has been processed.
            openGUI(player, page)
        }

        private fun denyJoinRequest(kingdom: Kingdom, kPlayer: KingdomPlayer, player: KingdomPlayer, lPlayer: Player?, oPlayer: OfflinePlayer, page: Int, handler: OptionHandler) {
            // Denying skips the requirement check, so a request can always be refused.
            JoinRequests.processJoinRequest(kingdom, kPlayer, false, kPlayer)
            handler.settings.withContext(player.offlinePlayer)
            if (lPlayer != null) handler.sendMessage(lPlayer, KingdomsLang.COMMAND_JOINREQUESTS_DENIED_PLAYER)
            handler.settings.withContext(oPlayer)
            handler.sendMessage(KingdomsLang.COMMAND_JOINREQUESTS_DENIED_SELF)
            openGUI(player, page)
        }
    }
}
