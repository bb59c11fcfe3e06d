/*
 * Starts a filesystem checkup whose behaviour is switched by the words chunkOperations and fix
 * given as arguments. It runs the checkup on an async task after sending a scanning notice.
 */
package org.renvaro.commands.admin

import java.util.Locale
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang
import org.renvaro.main.Kingdoms
import org.renvaro.managers.fsck.CheckupProcessor

class CommandAdminFSCK(parent: KingdomsParentCommand) : KingdomsCommand("fsck", parent) {
    override fun executeX(context: CommandContext): CommandResult {
        context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_SCANNING)

        // Arguments are lowercased with a fixed locale, so "chunkOperations" matches
        // "chunkoperations" in runCheckup; any other word is ignored.
        val options = context.args.map { it.lowercase(Locale.ENGLISH) }
        Kingdoms.taskScheduler().async().execute { runCheckup(context, options) }
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        if (!context.isAtArg(0) && !context.isAtArg(1)) return emptyTab()

        // Only the first two arguments are completed, and an option already typed in any case is
        // not offered again.
        return KingdomsCommand.tabComplete("chunkOperations", "fix").filter { option -> context.args.none { other: String -> other.equals(option, true) } }
    }

    companion object {
        private fun runCheckup(context: CommandContext, options: List<String>) {
            CheckupProcessor(
                context,
                options.contains("chunkoperations"),
                options.contains("fix")
            )
                .handle()
        }
    }
}
