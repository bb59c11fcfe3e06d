/*
 * Lets a kingdom member with the JAIL permission jail a named player by filling in an inventory
 * GUI. executeX checks the sender, builds the GUI and one Jailing that records the choices, then
 * binds each GUI option to a handler that edits that Jailing. Duration, bail and free hours come
 * from chat: ask starts a conversation, the matching Entered handler parses the reply, stores it
 * or sends an error, and answered ends the conversation and reopens the GUI. Clicking done needs a
 * cell and a duration, then builds a JailSession and hands it to the chosen cell.
 */
package org.renvaro.commands.general.jail

import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import org.bukkit.OfflinePlayer
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.land.structures.JailSession
import org.renvaro.constants.land.structures.objects.JailStructure
import org.renvaro.constants.player.StandardKingdomPermission
import org.renvaro.gui.GUIBuilder
import org.renvaro.gui.InventoryInteractiveGUI
import org.renvaro.gui.KingdomsGUI
import org.renvaro.gui.OptionHandler
import org.renvaro.locale.KingdomsLang
import org.renvaro.utils.KingdomsBukkitExtensions
import org.renvaro.utils.string.StringUtils
import org.renvaro.utils.time.TimeFormatter
import org.renvaro.utils.time.TimeRange
import org.renvaro.utils.time.TimeUtils

class CommandJail : KingdomsCommand("jail", true) {
    /**
     * Each assert or require call returns true when its check fails, so the first failed check
     * ends the command; the single required argument is the target's name.
     */
    override fun executeX(context: CommandContext): CommandResult {
        if (context.assertPlayer()) return CommandResult.FAILED
        if (context.assertHasKingdom()) return CommandResult.FAILED
        if (context.requireArgs(1)) return CommandResult.FAILED

        val player = context.senderAsPlayer()
        val kp = context.kingdomPlayer
        val kingdom = context.kingdom!!
        if (!kp.hasPermission(StandardKingdomPermission.JAIL)) return context.fail(StandardKingdomPermission.JAIL.deniedMessage, "permission", StringUtils.configOption(StandardKingdomPermission.JAIL))

        // A name that does not resolve to a player gives null and the command stops here.
        val targetPlayer = context.getOfflinePlayer(0)
        if (targetPlayer == null) return CommandResult.FAILED
        // The result is forced non-null with !!, so the JAIL GUI must build as an inventory GUI
        // for this player.
        val gui = GUIBuilder(KingdomsGUI.JAIL)
                .forPlayer(player)
                .inventoryGUIOnly()
                .build<InventoryInteractiveGUI>()!!
        // One Jailing per command run; every option lambda below captures it, so all options read
        // and write the same choices.
        val jailing = Jailing(targetPlayer, kingdom, gui)

        gui.option("cell").onNormalClicks { onCellClicked(it, jailing) }.done()
        gui.option("duration").onNormalClicks { onDurationClicked(it, jailing) }
                .setConversation { handler, input -> onDurationEntered(handler, input, jailing) }.done()
        gui.option("bail").onNormalClicks { onBailClicked(it, jailing) }
                .setConversation { handler, input -> onBailEntered(handler, input, jailing) }.done()
        gui.option("free-hours").onNormalClicks { onFreeHoursClicked(it, jailing) }
                .setConversation { handler, input -> onFreeHoursEntered(handler, input, jailing) }.done()
        // This option needs no Jailing, so a method reference taking only the handler is enough.
        gui.option("required-items").onNormalClicks(this::onRequiredItemsClicked).done()
        gui.option("done").onNormalClicks { onDoneClicked(it, jailing) }.done()
        // The items put into the free slots go back to the sender when the GUI closes.
        gui.onClose { gui.returnItems() }

        gui.open()
        return CommandResult.SUCCESS
    }

    /**
     * Only a player in a kingdom gets suggestions, and only for the first argument: the names of
     * all members of their kingdom.
     */
    override fun tabComplete(context: CommandTabContext): List<String> {
        if (context.isPlayer) {
            val kingdom = context.kingdom ?: return emptyTab()
            if (context.isAtArg(0)) return context.suggest(
                    0,
                    kingdom.members.map(KingdomsBukkitExtensions::asOfflinePlayer).map(OfflinePlayer::getName)
            )
        }
        return emptyTab()
    }

    /**
     * What the sender chose so far in one jail GUI for the target.
     */
    private class Jailing(val target: OfflinePlayer, val kingdom: Kingdom, val gui: InventoryInteractiveGUI) {
        /**
         * Stays null until the cell option is clicked, and onDoneClicked refuses to jail while it
         * is null.
         */
        var cell: JailStructure? = null
        /**
         * Stays null until a valid time is entered; onDoneClicked needs it as well.
         */
        var duration: Duration? = null
        /**
         * Bail keeps 0.0 unless a number is entered, so jailing works without one.
         */
        var bail = 0.0
        /**
         * Empty unless free hours are entered; a new entry replaces the list rather than adding to
         * it.
         */
        var freeHours: List<TimeRange> = ArrayList()
    }

    /**
     * Picks the kingdom's next jail that holds nobody.
     */
    private fun onCellClicked(handler: OptionHandler, jailing: Jailing) {
        // Only the kingdom's jail structures whose jailSession is null count as free.
        val cells = jailing.kingdom.allStructures.filterIsInstance<JailStructure>().filter { it.jailSession == null }
        if (cells.isEmpty()) return handler.sendError(KingdomsLang.COMMAND_JAIL_NO_CELL)
        // Each click steps to the next free cell. indexOf gives -1 when no cell is chosen or the
        // chosen one is no longer free, so the pick starts at index 0; with 3 free cells and index
        // 2 chosen, (2 + 1) % 3 = 0 wraps back to the first.
        val cell = cells[(cells.indexOf(jailing.cell) + 1) % cells.size]
        jailing.cell = cell
        handler.sendMessage(KingdomsLang.COMMAND_JAIL_CELL, "x", cell.location.x, "y", cell.location.y, "z", cell.location.z)
    }

    /**
     * Chat input lets the GUI go without returning its items; the GUI opens again after the input.
     */
    private fun ask(handler: OptionHandler, jailing: Jailing, question: KingdomsLang) {
        handler.sendMessage(question)
        jailing.gui.startConversation(handler.holder, true)
    }

    private fun answered(handler: OptionHandler, jailing: Jailing) {
        // Called after valid and invalid replies alike, so the sender always gets the GUI back and
        // can try again.
        handler.endConversation()
        jailing.gui.open()
    }

    private fun onDurationClicked(handler: OptionHandler, jailing: Jailing) {
        ask(handler, jailing, KingdomsLang.COMMAND_JAIL_DURATION_ENTER)
    }

    private fun onDurationEntered(handler: OptionHandler, input: String, jailing: Jailing) {
        // A reply parseTime cannot read gives null, which sends an error and leaves the earlier
        // duration in place.
        val millis = TimeUtils.parseTime(input)
        if (millis == null) handler.sendError(KingdomsLang.COMMAND_JAIL_INVALID_TIME, "input", input)
        else jailing.duration = Duration.ofMillis(millis)
        answered(handler, jailing)
    }

    private fun onBailClicked(handler: OptionHandler, jailing: Jailing) {
        ask(handler, jailing, KingdomsLang.COMMAND_JAIL_BAIL_ENTER)
    }

    private fun onBailEntered(handler: OptionHandler, input: String, jailing: Jailing) {
        // A reply that is not a number keeps the earlier bail.
        val bail = input.toDoubleOrNull()
        if (bail == null) handler.sendError(KingdomsLang.INVALID_NUMBER, "arg", input)
        else jailing.bail = bail
        answered(handler, jailing)
    }

    private fun onFreeHoursClicked(handler: OptionHandler, jailing: Jailing) {
        ask(handler, jailing, KingdomsLang.COMMAND_JAIL_FREE_HOURS_ENTER)
    }

    /**
     * "HH:mm-HH:mm", e.g. "12:00-13:00", replaces the free hours.
     */
    private fun onFreeHoursEntered(handler: OptionHandler, input: String, jailing: Jailing) {
        try {
            // Both halves must parse with "H:mm", so "9:00-17:30" gives 09:00 to 17:30. Fewer than
            // two parts makes the destructuring throw, and parts after the second are ignored.
            val (from, to) = input.split('-').map { LocalTime.parse(it.trim(), DateTimeFormatter.ofPattern("H:mm")) }
            jailing.freeHours = listOf(TimeRange(from, to))
        } catch (e: RuntimeException) {
            handler.sendError(KingdomsLang.COMMAND_JAIL_INVALID_TIME, "input", input)
        }
        answered(handler, jailing)
    }

    private fun onRequiredItemsClicked(handler: OptionHandler) {
        handler.sendMessage(KingdomsLang.COMMAND_JAIL_REQUIRED_ITEMS)
    }

    private fun onDoneClicked(handler: OptionHandler, jailing: Jailing) {
        val cell = jailing.cell
        val duration = jailing.duration
        // Bail and free hours have defaults, so only the cell and duration must be set.
        if (cell == null || duration == null) return handler.sendError(KingdomsLang.COMMAND_JAIL_INCOMPLETE)

        // Each stack is cloned, so the session holds its own copies of the items in the free
        // slots.
        val items = jailing.gui.interactableItems.map { it.clone() }
        // The session stores the target's UUID, the GUI owner's UUID as jailer, the duration,
        // bail, free hours and items.
        cell.jail(JailSession(jailing.target.uniqueId, jailing.gui.owner.uniqueId, duration, jailing.bail, jailing.freeHours, items))
        handler.sendMessage(KingdomsLang.COMMAND_JAIL_JAILED, "player", jailing.target.name, "duration", TimeFormatter.of(duration.toMillis()))
        // Closing the inventory ends the GUI, which runs the onClose handler set in executeX.
        jailing.gui.owner.closeInventory()
    }
}
