package org.renvaro.commands.admin

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.main.Kingdoms

class CommandAdminConfigDifference(command: KingdomsParentCommand) : KingdomsCommand("difference", command) {
    override fun executeX(context: CommandContext): CommandResult {
        // Fails without an argument. Otherwise the work goes to the async scheduler and success is
        // returned at once.
        if (context.requireArgs(1)) return CommandResult.FAILED
        Kingdoms.taskScheduler().async().execute({ runDifference(this, context) })
        return CommandResult.SUCCESS
    }

    companion object {
        private fun runDifference(difference: CommandAdminConfigDifference, context: CommandContext) {

        }
    }
}
