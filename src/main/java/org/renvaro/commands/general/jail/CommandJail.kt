package org.renvaro.commands.general.jail

import org.bukkit.OfflinePlayer
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.constants.player.StandardKingdomPermission
import org.renvaro.gui.GUIBuilder
import org.renvaro.gui.KingdomsGUI
import org.renvaro.gui.InteractiveGUI
import org.renvaro.gui.OptionHandler
import org.renvaro.utils.KingdomsBukkitExtensions

class CommandJail : KingdomsCommand("jail", true) {
    override fun executeX(context: CommandContext): CommandResult {
        // Each check sends its own message and returns true on rejection. The player check must
        // run first because senderAsPlayer below assumes a player sender.
        if (context.assertPlayer()) return CommandResult.FAILED
        if (context.assertHasKingdom()) return CommandResult.FAILED
        if (context.requireArgs(1)) return CommandResult.FAILED

        val player = context.senderAsPlayer()
        val kp = context.kingdomPlayer
        val kingdom = context.kingdom!!
        // The JAIL permission is only checked once the sender is known to have a kingdom.
        if (!kp.hasPermission(StandardKingdomPermission.JAIL)) return context.fail(StandardKingdomPermission.JAIL.deniedMessage)

        val targetPlayer = context.getOfflinePlayer(0)
        // A null target ends the command with no further message here.
        if (targetPlayer == null) return CommandResult.FAILED
        val gui = GUIBuilder(KingdomsGUI.JAIL)
                .forPlayer(player)
                .build<InteractiveGUI>()!!

        // Option keys must match the names in the GUI layout, or the handler is never attached.
        gui.option("cell").onNormalClicks(this::onCellClicked).done()
        gui.option("duration").onNormalClicks(this::onDurationClicked).done()
        gui.option("bail").onNormalClicks(this::onBailClicked).done()
        gui.option("free-hours").onNormalClicks(this::onFreeHoursClicked).done()
        gui.option("required-items").onNormalClicks(this::onRequiredItemsClicked).done()
        gui.option("done").onNormalClicks(this::onDoneClicked).done()

        gui.open()
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        if (context.isPlayer) {
            val kingdom = context.kingdom ?: return emptyTab()
            // Offers every member of the sender's kingdom. Bukkit may return a null name for a
            // player the server has never seen.
            if (context.isAtArg(0)) return context.suggest(
                    0,
                    kingdom.members.map(KingdomsBukkitExtensions::asOfflinePlayer).map(OfflinePlayer::getName)
            )
        }
        return emptyTab()
    }

    private fun onCellClicked(handler: OptionHandler) {
    }

    private fun onDurationClicked(handler: OptionHandler) {
    }

    private fun onBailClicked(handler: OptionHandler) {
    }

    private fun onFreeHoursClicked(handler: OptionHandler) {
    }

    private fun onRequiredItemsClicked(handler: OptionHandler) {
    }

    private fun onDoneClicked(handler: OptionHandler) {
    }
}
