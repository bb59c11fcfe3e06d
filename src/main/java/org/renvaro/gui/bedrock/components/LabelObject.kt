/*
 * Wraps a compiled message as a custom-form label, which is rendered to plain text for each viewer
 * when the form is built.
 */
package org.renvaro.gui.bedrock.components

import org.geysermc.cumulus.component.Component
import org.geysermc.cumulus.component.LabelComponent
import org.geysermc.cumulus.component.util.ComponentType
import org.renvaro.locale.compiler.MessageObject
import org.renvaro.locale.provider.MessageBuilder

class LabelObject(
    private val text: MessageObject
) : FormComponentObject() {
    override fun getType(): ComponentType {
        return ComponentType.LABEL
    }

    /**
     * Each call creates a new component.
     */
    override fun build(builder: MessageBuilder): Component {
        return LabelComponent.of(text.buildPlain(builder))
    }
}
