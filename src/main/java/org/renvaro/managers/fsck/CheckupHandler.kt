/*
 * Base for handlers used in checkup runs driven by a CheckupProcessor, plus a global registry of
 * external handlers. Subclasses override handle or register per-class callbacks; the companion
 * keeps handlers in insertion order and rejects duplicates.
 */
package org.renvaro.managers.fsck

import java.util.LinkedHashSet
import java.util.function.BiConsumer
import org.renvaro.locale.MessageHandler
import org.renvaro.utils.internal.Fn

abstract class CheckupHandler {
    /**
     * Keyed by exact Class; registering the same class again replaces the earlier callback.
     */
    val predefinedHandlers: MutableMap<Class<*>, BiConsumer<Any, CheckupProcessor>> = HashMap()

    open fun handle(processor: CheckupProcessor) {}

    fun <T> addPredefinedHandlers(
        c: Class<T>,
        consumer: BiConsumer<T, CheckupProcessor>,
    ) {
        predefinedHandlers[c] = Fn.cast<BiConsumer<Any, CheckupProcessor>>(consumer)
    }

    companion object {
        @JvmField
        val EXTERNAL_HANDLERS: MutableSet<CheckupHandler> = LinkedHashSet()

        @JvmStatic
        fun addCheckupHandler(handler: CheckupHandler) {
            // Duplicates are judged by equals and hashCode, and throw IllegalArgumentException.
            require(EXTERNAL_HANDLERS.add(handler)) { "Handler was already added" }
        }

        @JvmStatic
        fun removeCheckupHandler(handler: CheckupHandler) {
            EXTERNAL_HANDLERS.remove(handler)
        }

        @JvmStatic
        fun auto(s: String) {
            MessageHandler.sendConsoleMessage(s + " &4It is advised to run &e/k admin FSCK &4to detect and fix other issues if any.")
        }
    }
}
