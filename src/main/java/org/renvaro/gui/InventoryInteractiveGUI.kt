/*
 * Implements a chest-style GUI whose option builders start in remainingOptions and leave it when
 * they are pushed, handed out as reusable, or placed by default in setRemainingOptions. Every
 * placed option writes its item into each of its slots and is recorded in optionsBySlot, which
 * click lookups and slot queries then read. internalOpen places the default options, registers the
 * GUI under the player's entity id, decides whether the open is a refresh of the same GUI, and
 * fires KingdomGUIOpenEvent before opening. Interactable slots are computed once, cached, and used
 * when returning or clearing the player's items.
 */
package org.renvaro.gui

import java.util.Objects
import java.util.Optional
import java.util.function.Consumer
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryType
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.ItemStack
import org.renvaro.data.Pair
import org.renvaro.events.general.KingdomGUIOpenEvent
import org.renvaro.gui.objects.ConditionalGUIOptionObject
import org.renvaro.gui.objects.GUIInteractionType
import org.renvaro.gui.objects.GUIObject
import org.renvaro.gui.objects.GUIOptionBuilder
import org.renvaro.gui.objects.GUIOptionObject
import org.renvaro.libs.xseries.XItemStack
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.main.Kingdoms
import org.renvaro.utils.config.ConfigSection

class InventoryInteractiveGUI(
    guiObject: GUIObject, player: Player,
    section: ConfigSection, builder: MessageBuilder
) :
    InteractiveGUI(guiObject, player, section, builder), InventoryHolder {
    /**
     * This is a copy, so removing placed options never changes guiObject's own map.
     */
    val remainingOptions: MutableMap<String, GUIOptionBuilder> = HashMap(guiObject.options)
    /**
     * An option with several slots is stored once under each of its slots, all pointing to the
     * same instance.
     */
    private val optionsBySlot: MutableMap<Int, GUIOption> =
        HashMap()
    private val inventory: Inventory
    /**
     * Stays null until getInteractableSet first fills it; after that the cached set is returned.
     */
    private var interactableSlots: MutableSet<Int>? = null
    var onInteractableSlot: Consumer<InteractableSlotHandler>? = null
        private set

    init {
        inventory = guiObject.buildBukkitInventory(player, builder)
        inventory.setMaxStackSize(Int.MAX_VALUE)
    }

    val options: Map<Int, GUIOption>
        get() = optionsBySlot

    fun onInteractableSlot(onInteractableSlot: Consumer<InteractableSlotHandler>?) {
        this.onInteractableSlot = onInteractableSlot
    }

    override fun resetOptions() {
        remainingOptions.clear()
        remainingOptions.putAll(guiSettings.options)
        optionsBySlot.clear()
    }

    override fun startConversation(opt: String?, clear: Boolean) {
        val option = Objects.requireNonNull(constructOption(opt, settings)) { unknownOptionMessage(opt) }
        // The handler is found through the option's first configured slot, so the option must
        // already have been pushed there; otherwise this throws.
        val action = optionsBySlot[option.settings.slots[0]]
            ?: throw IllegalArgumentException("Option not registered as a handler: $opt")
        startConversation(action, clear)
    }

    override fun getRemainingOptionsOf(name: String): List<Pair<String, OptionHandler>> {
        var name = name
        // With name "member", the key "member-leader" matches and is paired with the suffix
        // "leader"; the key "members" does not match.
        name += '-'
        val matched: MutableList<Pair<String, OptionHandler>> = ArrayList(remainingOptions.size / 2)
        for (key in remainingOptions.keys) {
            if (!key.startsWith(name)) continue
            val match = key.substring(name.length)
            matched.add(Pair.of(match, option(key)))
        }
        return matched
    }

    fun getOption(name: String): Optional<GUIOption> {
        return optionsBySlot.values.stream()
            .filter { option: GUIOption -> matchesOptionName(name, option) }
            .findFirst()
    }

    override fun push(opt: OptionHandler): GUIOption? {
        val option = opt.constructGUIOptionObject() ?: return null
        option.defineVariables(opt.settings)
        var item = option.item
        if (opt.itemHandler != null) item = opt.itemHandler.apply(item)
        // Handlers and conversation are attached only when the config has no perform-action entry.
        if (!option.settings.config.isSet("perform-action")) {
            option.runnables = opt.handlers
            option.conversation = opt.conversation
        }
        // Removing the holder stops setRemainingOptions from placing this option a second time and
        // overwriting its item.
        remainingOptions.remove(opt.holder)
        for (slot in option.settings.slots) {
            inventory.setItem(slot, item)
            optionsBySlot[slot] = option
        }
        return option
    }

    override fun getReusableOption(opt: String): ReusableOptionHandler? {
        val option = guiSettings.getOption(opt) ?: return null
        if (option is ConditionalGUIOptionObject) {
            val slots = option.mainObject.slots
            // A conditional option is accepted only when its main object declares slots; otherwise
            // this throws IllegalStateException.
            check(!(slots == null || slots.isEmpty())) {
                "The option '$opt' does not support conditional GUI options in GUI '" + guiSettings.name
            }
        }
        remainingOptions.remove(opt)
        return ReusableOptionHandler(this, option)
    }

    override fun setRemainingOptions() {
        super.setRemainingOptions()
        for ((key, obj) in remainingOptions) {
            // Conditional builders are resolved against the current settings before they are
            // placed.
            val option = GUIOption(key, evalCondOption(obj, settings))
            option.defineVariables(settings)
            for (slot in option.settings.slots) {
                inventory.setItem(slot, option.item)
                optionsBySlot[slot] = option
            }
        }
        // Clearing the map stops a later call from placing the same options again.
        remainingOptions.clear()
    }

    override fun internalOpen(refreshed: Boolean, defaultOptions: Boolean) {
        if (defaultOptions) setRemainingOptions()
        // On a refresh the options are updated in place and the inventory is not reopened.
        if (refreshed) return
        val currentInventory = owner.openInventory
        // The player is marked as switched only when a view other than the crafting or creative
        // inventory is open.
        if (!NON_SWITCH_INV.contains(currentInventory.type)) setSwitched(true)
        val prevGUI = InteractiveGUIManager.GUIS.put(
            owner.entityId,
            this
        ) as InventoryInteractiveGUI?
        if (prevGUI != null) {
            // Inventories count as the same when they are equal or have the same hash code.
            val sameInv = prevGUI.inventory == currentInventory || prevGUI.inventory.hashCode() == currentInventory.hashCode()
            if (prevGUI.settings === settings && sameInv) {
                setRefreshed(true)
            }
            // The previous GUI's refresh task is cancelled unless this open counts as a refresh of
            // it.
            if (!getRefreshed()) prevGUI.cancelRefreshTask()
        }
        val event = KingdomGUIOpenEvent(owner, this)
        Bukkit.getPluginManager().callEvent(event)
        // A listener can cancel the event to stop the inventory from opening, but this GUI is
        // already registered in GUIS at that point.
        if (event.isCancelled) return
        owner.openInventory(inventory)
    }

    fun getAction(slot: Int): GUIOption? {
        return optionsBySlot[slot]
    }

    override fun getInventory(): Inventory {
        return inventory
    }

    /**
     * Wraps the consumer so each slot interaction is handled one tick later instead of right away.
     */
    fun onDelayedInteractableSlot(consumer: Consumer<InteractableSlotHandler>) {
        onInteractableSlot(Consumer { h: InteractableSlotHandler ->
            acceptSlotLater(
                consumer,
                h
            )
        })
    }

    fun getInteractableSlots(): List<Int> {
        if (isAllSlotsInteractable) {
            val slots: MutableList<Int> = ArrayList()
            for (slot in 0 until inventory.size) {
                if (optionsBySlot.containsKey(slot)) continue
                slots.add(slot)
            }
            return slots
        }
        return guiSettings.interactableSlots
    }

    private val isAllSlotsInteractable: Boolean
        /**
         * A list holding only 999 means every slot that has no option is interactable.
         */
        private get() = guiSettings.interactableSlots.size == 1 && guiSettings.interactableSlots[0] == 999

    fun canInteract(slot: Int): Boolean {
        return getInteractableSet().contains(slot)
    }

    /**
     * The set reflects optionsBySlot at the moment of the first call and is not recomputed later,
     * so it should be called only after the options are placed.
     */
    fun getInteractableSet(): MutableSet<Int> {
        if (interactableSlots != null) return interactableSlots!!
        val interactableSet = HashSet<Int>()
        if (isAllSlotsInteractable) {
            for (slot in 0 until inventory.getSize()) {
                if (optionsBySlot.containsKey(slot)) continue
                interactableSet.add(slot)
            }
        } else for (i in guiSettings.interactableSlots) interactableSet.add(i)
        // Options whose interaction type is FREE are added even when the settings list explicit
        // slots.
        options.forEach { (k: Int, v: GUIOption) ->
            if (v.settings.interactionType === GUIInteractionType.FREE) interactableSet.add(
                k
            )
        }
        interactableSlots = interactableSet
        return interactableSet
    }

    val interactableItems: List<ItemStack>
        get() {
            val items: MutableList<ItemStack> = ArrayList()
            for (slot in getInteractableSet()) {
                // Empty slots are skipped.
                val item = inventory.getItem(slot) ?: continue
                items.add(item)
            }
            return items
        }

    fun returnItems() {
        XItemStack.giveOrDrop(owner, *interactableItems.toTypedArray())
        // The slots are cleared after handing the items over, so the items do not also stay in the
        // GUI.
        clearReturnableItems()
    }

    fun clearReturnableItems() {
        for (slot in getInteractableSet()) inventory.setItem(slot, null)
    }

    companion object {
        private val NON_SWITCH_INV = arrayOf(InventoryType.CRAFTING, InventoryType.CREATIVE)
        private fun unknownOptionMessage(opt: String?): String {
            return "Unknown option: $opt"
        }

        private fun matchesOptionName(name: String, option: GUIOption): Boolean {
            return option.name == name
        }

        private fun acceptSlot(
            onInteractableSlot: Consumer<InteractableSlotHandler>,
            h: InteractableSlotHandler
        ) {
            onInteractableSlot.accept(h)
        }

        private fun acceptSlotLater(
            onInteractableSlot: Consumer<InteractableSlotHandler>,
            h: InteractableSlotHandler
        ) {
            Bukkit.getScheduler().runTaskLater(
                Kingdoms.get(), Runnable {
                    acceptSlot(
                        onInteractableSlot,
                        h
                    )
                }, 1
            )
        }

        private fun evalCondOption(option: GUIOptionBuilder?, context: PlaceholderContextProvider): GUIOptionObject {
            return if (option is ConditionalGUIOptionObject) option.getOption(
                context
            ) else option as GUIOptionObject
        }
    }
}
