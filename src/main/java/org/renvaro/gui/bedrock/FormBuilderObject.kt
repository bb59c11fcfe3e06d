/*
 * Turns a config section into a reusable form description, and then into a Cumulus form builder
 * for each viewer. parse reads the title, the form type, the icon and the ordered components under
 * form-options. build renders every message through the given MessageBuilder. Buttons go only to
 * simple and modal forms, while other components and the icon go only to custom forms, so the form
 * type chosen in config decides what appears.
 */
package org.renvaro.gui.bedrock

import java.util.LinkedHashMap
import java.util.Locale
import org.geysermc.cumulus.form.CustomForm
import org.geysermc.cumulus.form.ModalForm
import org.geysermc.cumulus.form.SimpleForm
import org.geysermc.cumulus.form.util.FormBuilder
import org.geysermc.cumulus.util.FormImage
import org.renvaro.gui.bedrock.components.ButtonObject
import org.renvaro.gui.bedrock.components.FormComponentObject
import org.renvaro.gui.bedrock.components.FormComponentParser
import org.renvaro.locale.compiler.MessageCompiler
import org.renvaro.locale.compiler.MessageObject
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.config.ConfigSection

class FormBuilderObject(
    private val formType: FormType,
    private val title: MessageObject,
    private val components: Map<String, FormComponentObject>,
    private val imageType: FormImage.Type?,
    private val image: String?
) {

    /**
     * The names of the buttons in the order build meets them, so a clicked button's id indexes it.
     */
    val buttons: List<String> get() = components.filterValues { it is ButtonObject }.keys.toList()

    /**
     * Returns a fresh builder on each call, so callers can attach handlers before building it;
     * components that do not fit the form type are left out without any error.
     */
    fun build(builder: MessageBuilder): FormBuilder<*, *, *> {
        val form = when (formType) {
            FormType.MODAL -> ModalForm.builder()
            FormType.SIMPLE -> SimpleForm.builder()
            FormType.CUSTOM -> CustomForm.builder()
        }
        form.title(title.buildPlain(builder))
        if (form is CustomForm.Builder && imageType != null && image != null) {
            form.icon(FormImage.of(imageType, image))
        }
        // The first button met becomes button1 and every later one goes to button2. parse keeps the
        // config order, so the first listed button comes first.
        var first = true
        for (value in components.values) {
            if (value is ButtonObject) {
                if (form is SimpleForm.Builder) {
                    value.buildForSimple(form, builder)
                } else if (form is ModalForm.Builder) {
                    value.buildForModal(form, builder, first)
                    first = false
                }
            } else if (form is CustomForm.Builder) {
                form.component(value.build(builder))
            }
        }
        return form
    }

    companion object {
        @JvmStatic
        fun parse(section: ConfigSection): FormBuilderObject {
            val title = MessageCompiler.compile(section.getString("title"))
            // A missing form-type fails with a NullPointerException, and an unknown name fails
            // with an IllegalArgumentException; the fixed English locale maps "custom" to CUSTOM
            // whatever the default locale is.
            val type = FormType.valueOf(section.getString("form-type")!!.uppercase(Locale.ENGLISH))
            // The insertion order kept here is the order that buttons later reports.
            val components = LinkedHashMap<String, FormComponentObject>()
            for ((key, value) in section.getSection("form-options").getSections()) {
                components[key] =
                    FormComponentParser.parse(value, type !== FormType.CUSTOM)
            }

            val image = section.getString("icon")
            val imageType = detectImageType(image)
            return FormBuilderObject(type, title, components, imageType, image)
        }

        /**
         * A null icon gives null, so no icon is set; text starting with http: or https: gives URL,
         * and any other value, such as a texture path, gives PATH.
         */
        fun detectImageType(image: String?): FormImage.Type? {
            if (image == null) return null
            return if (image.startsWith("http:") || image.startsWith("https:")) FormImage.Type.URL else {
                FormImage.Type.PATH
            }
        }
    }
}
