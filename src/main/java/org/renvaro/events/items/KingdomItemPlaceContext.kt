/*
 * Holds the settings for placing one kingdom item: the event that caused it, the player, the
 * source item, on/off flags for block replacement, sound, holograms and data, and an optional
 * consumer of the KingdomItemPlaceEvent. All flags start true, so callers only turn off what they
 * want skipped.
 */
package org.renvaro.events.items

import java.util.function.Consumer

import org.bukkit.event.Event
import org.bukkit.inventory.ItemStack
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.land.Land
import org.renvaro.constants.player.KingdomPlayer

/**
 * Used to describe/specify in-depth
 * details on how to place an item
 * and more importantly, how to track data during this
 * placement like cancelling the event.
 */
class KingdomItemPlaceContext {
    var cause: Event? = null
    var player: KingdomPlayer? = null
    var fromItem: ItemStack? = null
    /**
     * These JvmName annotations give the Java getter and setter the same name, replaceBlock, told
     * apart by argument count; the flags below follow the same pattern.
     */
    @get:JvmName("replaceBlock")
    @set:JvmName("replaceBlock")
    var replaceBlock = true
    @get:JvmName("playSound")
    @set:JvmName("playSound")
    var playSound = true
    @get:JvmName("holograms")
    @set:JvmName("holograms")
    var holograms = true
    var modifier: Consumer<KingdomItemPlaceEvent<*>>? = null
    @get:JvmName("addData")
    @set:JvmName("addData")
    var addData = true
    /**
     * Land and kingdom have no default, so reading either before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var land: Land

    lateinit var kingdom: Kingdom
    /**
     * This overwrites any modifier already set with the shared consumer that marks the event
     * cancelled, and returns this for chaining.
     */
    fun dontCallEvent(): KingdomItemPlaceContext {
        modifier = cancelModifier
        return this
    }

    companion object {
        private val cancelModifier = Consumer { event: KingdomItemPlaceEvent<*> ->
            cancelEvent(event)
        }
        private fun cancelEvent(event: KingdomItemPlaceEvent<*>) {
            event.isCancelled = true
        }
    }
}
