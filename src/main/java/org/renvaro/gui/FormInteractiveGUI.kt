/*
 * Shows an InteractiveGUI as a Bedrock form sent through Floodgate instead of a chest inventory.
 * Options start in remainingOptions and move into optionsByName as handlers push them or
 * setRemainingOptions fills in the rest. The form's result handler maps the clicked button index
 * to a name through guiObject.formButtons, then to a registered option. Opening registers the GUI
 * in InteractiveGUIManager.GUIS, fires KingdomGUIOpenEvent and sends the form unless the event is
 * cancelled.
 */
package org.renvaro.gui

import java.util.ArrayList
import java.util.HashMap
import java.util.Objects
import java.util.function.BiConsumer

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.geysermc.cumulus.form.Form
import org.geysermc.cumulus.form.util.FormBuilder
import org.geysermc.cumulus.response.FormResponse
import org.geysermc.cumulus.response.ModalFormResponse
import org.geysermc.cumulus.response.SimpleFormResponse
import org.geysermc.cumulus.response.result.FormResponseResult
import org.geysermc.floodgate.api.FloodgateApi
import org.renvaro.data.Pair
import org.renvaro.events.general.KingdomGUIOpenEvent
import org.renvaro.gui.objects.ConditionalGUIOptionObject
import org.renvaro.gui.objects.GUIObject
import org.renvaro.gui.objects.GUIOptionBuilder
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.main.Kingdoms
import org.renvaro.utils.config.ConfigSection

class FormInteractiveGUI(
    guiObject: GUIObject,
    player: Player,
    section: ConfigSection,
    builder: MessageBuilder
) : InteractiveGUI(guiObject, player, section, builder) {
    /**
     * A copy, so removing entries here leaves guiObject.options unchanged.
     */
    private val remainingOptions: MutableMap<String, GUIOptionBuilder> = HashMap(guiObject.options)
    /**
     * Keyed by option holder name; only options in here can answer a button click.
     */
    private val optionsByName: MutableMap<String, GUIOption> = HashMap()
    val form: FormBuilder<*, *, *>

    /**
     * The form is built once, when the GUI is created. A clicked button runs its option on the
     * main thread as a left click on it in the chest GUI does.
     */
    init {
        form = guiObject.buildBedrockForm(player, builder)
        @Suppress("UNCHECKED_CAST")
        (form as FormBuilder<*, Form, FormResponse>).resultHandler(
            BiConsumer<Form, FormResponseResult<FormResponse>> { _, result ->
                val id = when (val response = result.response()) {
                    is SimpleFormResponse -> response.clickedButtonId()
                    is ModalFormResponse -> response.clickedButtonId()
                    else -> return@BiConsumer
                }
                // For example, button 2 looks up formButtons[2] and then that name here; an index
                // past the list or a name not yet registered drops the click silently.
                val option = optionsByName[guiObject.formButtons.getOrNull(id) ?: return@BiConsumer] ?: return@BiConsumer
                Bukkit.getScheduler().runTask(Kingdoms.get(), Runnable { option.click(player, ClickType.LEFT) })
            })
    }

    fun getRemainingOptions(): MutableMap<String, GUIOptionBuilder> {
        return remainingOptions
    }

    /**
     * This refills the pending options from the GUI settings but leaves optionsByName as it is; it
     * throws NullPointerException if the settings have no options map.
     */
    override fun resetOptions() {
        remainingOptions.clear()
        remainingOptions.putAll(guiSettings.options!!)
    }

    override fun startConversation(holder: String?, clear: Boolean) {
        // If constructOption returns null, requireNonNull throws NullPointerException with
        // "Unknown option: <holder>".
        val option = Objects.requireNonNull(
            constructOption(
                holder,
                settings
            )
        ) { unknownOption(holder) }
        // The option must already be registered by push or setRemainingOptions, otherwise this
        // throws IllegalArgumentException.
        startConversation(optionsByName[option.name] ?: throw IllegalArgumentException("Option not registered as a handler: $holder"), clear)
    }

    /**
     * For category "build", the key "build-wall" gives the pair ("wall", option("build-wall"));
     * keys without the prefix are skipped.
     */
    override fun getRemainingOptionsOf(category: String): List<Pair<String, OptionHandler>> {
        val sub = "$category-"
        val found: MutableList<Pair<String, OptionHandler>> = ArrayList(remainingOptions.size / 2)
        for (opt in remainingOptions.keys) {
            if (!opt.startsWith(sub)) continue
            val optionID = opt.substring(sub.length)
            found.add(Pair.of(optionID, option(opt)))
        }
        return found
    }

    override fun push(handler: OptionHandler): GUIOption? {
        // When the handler builds no option object, nothing is registered and the holder stays
        // pending.
        val option = handler.constructGUIOptionObject() ?: return null
        option.defineVariables(handler.settings)
        val item = option.item
        if (handler.itemHandler != null) handler.itemHandler.apply(item)
        // The handler's runnables and conversation are attached only when the option's config has
        // no perform-action; otherwise the option keeps its own.
        if (!option.settings.config.isSet("perform-action")) {
            option.runnables = handler.handlers
            option.conversation = handler.conversation
        }
        remainingOptions.remove(handler.holder)
        optionsByName[handler.holder] = option
        return option
    }

    override fun getReusableOption(holder: String): ReusableOptionHandler? {
        val builder = guiSettings.getOption(holder) ?: return null
        // A conditional option is accepted only when its main object has at least one slot;
        // otherwise check throws IllegalStateException.
        if (builder is ConditionalGUIOptionObject) {
            check(
                !(builder.mainObject.slots == null || builder.mainObject.slots.size == 0)
            ) { "The option '" + holder + "' does not support conditional GUI options in GUI '" + guiSettings.name }
        }
        remainingOptions.remove(holder)
        return ReusableOptionHandler(this, builder)
    }

    /**
     * Every option still pending gets a default GUIOption, and the map is cleared, so a second
     * call adds nothing.
     */
    override fun setRemainingOptions() {
        super.setRemainingOptions()
        for ((key, value) in remainingOptions) {
            val option = GUIOption(key, evalCondOption(value, settings))
            option.defineVariables(settings)
            optionsByName[key] = option
        }
        remainingOptions.clear()
    }

    override fun internalOpen(refreshed: Boolean, defaultOptions: Boolean) {
        if (defaultOptions) setRemainingOptions()
        // A refresh sets the options but does not register the GUI or send the form.
        if (refreshed) return
        // The previous GUI for this entity id is replaced; if there was one, this GUI is marked
        // switched, and also refreshed when both share the same settings.
        val last = InteractiveGUIManager.GUIS.put(owner.entityId, this)
        if (last != null) {
            setSwitched(true)
            if (last.settings === settings) setRefreshed(true)
        }
        val event = KingdomGUIOpenEvent(owner, this)
        Bukkit.getPluginManager().callEvent(event)
        // A cancelled open leaves this GUI registered in GUIS but sends no form.
        if (event.isCancelled) return
        FloodgateApi.getInstance().getPlayer(owner.uniqueId).sendForm(form)
    }

    private fun unknownOption(optId: String?): String {
        return "Unknown option: $optId"
    }
}
