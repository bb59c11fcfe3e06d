/*
 * A registered tip pairing a namespace and description message with a supplier, queried on every
 * isUseful call, that decides whether the tip is worth showing; it adds no message context.
 */
package org.renvaro.managers.tips

import java.util.function.Supplier
import org.renvaro.constants.namespace.Namespace
import org.renvaro.constants.namespace.NamespaceContainer
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.locale.provider.MessageContextProvider

class KingdomsTip(
    override val namespace: Namespace,
    val description: Messenger,
    private val usefulSupplier: Supplier<Boolean>
) : NamespaceContainer, MessageContextProvider {
    fun isUseful(): Boolean = usefulSupplier.get()

    override fun addMessageContextEdits(builder: MessageBuilder) {
    }
}
