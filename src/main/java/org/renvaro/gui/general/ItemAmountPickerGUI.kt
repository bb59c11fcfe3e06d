/*
 * Shows a picker that lets a player change the stack size of one item between min and max, then
 * hands the chosen stack to done. open prepares the picker GUI, fills its placeholders from the
 * current amount, and wires the increase, decrease and done options to the companion helpers. Each
 * step changes item.amount in place, clamps it, and calls open again, so the placeholders and the
 * can_increase and can_decrease flags are rebuilt from the new amount. modifier runs on every
 * fresh GUI just before it opens.
 */
package org.renvaro.gui.general

import java.util.function.Consumer

import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.inventory.ItemStack
import org.renvaro.gui.GUIAccessor
import org.renvaro.gui.InteractiveGUI
import org.renvaro.gui.KingdomsGUI
import org.renvaro.gui.OptionHandler

class ItemAmountPickerGUI(
    val player: Player,
    val item: ItemStack,
    val min: Int,
    val max: Int,
    val costFactor: Long,
    val modifier: Consumer<InteractiveGUI>,
    val done: Consumer<ItemStack>
) {
    /**
     * Returns null without applying modifier or opening anything when GUIAccessor.prepare yields
     * no GUI.
     */
    fun open(): InteractiveGUI? {
        val gui = GUIAccessor.prepare(player, KingdomsGUI.`STRUCTURES_OUTPOST_AMOUNT$PICKER`) ?: return null
        // cost is the unit factor times the current amount, for example costFactor 50 with 3 items
        // gives 150.
        gui.settings
            .raw("cost", costFactor * item.amount)
            .raw("min", min)
            .raw("max", max)
            .raw("cost_factor", costFactor)

        // Every increase and decrease click goes through this consumer, which changes the amount
        // and reopens the picker.
        val consumer = Consumer { value: Int -> adjustAmount(this, value) }
        gui.settings.raw("can_increase", item.amount < max)
        gui.settings.raw("can_decrease", item.amount > min)

        // The displayed item is always this picker's own stack, whatever item the option already
        // had.
        gui.option("item").editItem { i: ItemStack? -> stackOf(this, i) }.done()
        gui.option("increase").on(ClickType.LEFT) { handler: OptionHandler -> addOne(consumer, handler) }
            .on(ClickType.SHIFT_LEFT) { handler: OptionHandler -> addTen(consumer, handler) }.done()
        gui.option("decrease").on(ClickType.LEFT) { handler: OptionHandler -> removeOne(consumer, handler) }
            .on(ClickType.SHIFT_LEFT) { handler: OptionHandler -> removeTen(consumer, handler) }.done()
        // Confirming passes the current stack, with its adjusted amount, to done.
        gui.option("done").onNormalClicks { confirm(this) }.done()

        modifier.accept(gui)
        gui.open()
        return gui
    }

    companion object {
        /**
         * Adds amount and clamps it to the range min to max, for example amount 5 with max 8 plus
         * a shift click of 10 gives 15, which is stored as 8. It then reopens the GUI so the cost
         * and flags match the new amount.
         */
        private fun adjustAmount(gui: ItemAmountPickerGUI, amount: Int) {
            val newAmount = gui.item.amount + amount
            gui.item.amount = Math.min(gui.max, Math.max(gui.min, newAmount))
            gui.open()
        }


        private fun stackOf(gui: ItemAmountPickerGUI, stack: ItemStack?): ItemStack {
            return gui.item
        }

        private fun addOne(consumer: Consumer<Int>, handler: OptionHandler) {
            consumer.accept(1)
        }

        private fun addTen(consumer: Consumer<Int>, handler: OptionHandler) {
            consumer.accept(10)
        }

        private fun removeOne(consumer: Consumer<Int>, handler: OptionHandler) {
            consumer.accept(-1)
        }

        private fun removeTen(consumer: Consumer<Int>, handler: OptionHandler) {
            consumer.accept(-10)
        }

        private fun confirm(gui: ItemAmountPickerGUI) {
            gui.done.accept(gui.item)
        }
    }
}
