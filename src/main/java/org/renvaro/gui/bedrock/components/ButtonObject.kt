/*
 * Holds one configured button, made of its text and an optional icon. Simple and modal forms get
 * it through its own methods rather than as a custom-form component.
 */
package org.renvaro.gui.bedrock.components

import org.geysermc.cumulus.component.Component
import org.geysermc.cumulus.component.util.ComponentType
import org.geysermc.cumulus.form.ModalForm
import org.geysermc.cumulus.form.SimpleForm
import org.geysermc.cumulus.util.FormImage
import org.renvaro.locale.compiler.MessageObject
import org.renvaro.locale.provider.MessageBuilder

class ButtonObject(
    val text: MessageObject,
    val imageType: FormImage.Type?,
    val image: String?
) : FormComponentObject() {
    override fun getType(): ComponentType {
        return ComponentType.LABEL
    }

    /**
     * When first is true the label becomes button1, otherwise button2; the caller keeps track of
     * which button came first.
     */
    fun buildForModal(builder: ModalForm.Builder, messageBuilder: MessageBuilder, first: Boolean) {
        val label = text.buildPlain(messageBuilder)
        if (first) builder.button1(label) else builder.button2(label)
    }

    fun buildForSimple(builder: SimpleForm.Builder, messageBuilder: MessageBuilder) {
        val label = text.buildPlain(messageBuilder)
        if (imageType != null && image != null) builder.button(
            label,
            FormImage.of(imageType, image)
        ) else builder.button(label)
    }

    /**
     * FormBuilderObject.build never calls this, because it sends buttons to the simple and modal
     * methods and skips them in custom forms.
     */
    override fun build(builder: MessageBuilder): Component {
        throw IllegalStateException("Buttons cannot be used for custom forms")
    }
}
