/*
 * Registry of tips that are shown in chat unless ignored or not useful. The ignored set lives in
 * the globals config under ignored-tips as normalized namespace strings; ignoreTip and
 * ignoreAllTips rewrite it and save the config, and showTips reads it fresh on each call. The
 * shared GLOBAL instance is filled by simpleRegister from the companion's init block.
 */
package org.renvaro.managers.tips

import java.util.Locale
import java.util.function.Supplier
import org.renvaro.config.KingdomsConfig
import org.renvaro.config.managers.ConfigManager
import org.renvaro.constants.namespace.Namespace
import org.renvaro.constants.namespace.NamespaceRegistry
import org.renvaro.libs.xseries.ReflectionUtils
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.SimpleMessenger
import org.renvaro.locale.messenger.LanguageEntryMessenger

class KingdomsTipSystem : NamespaceRegistry<KingdomsTip>() {
    fun getIgnoredList(): MutableSet<Namespace> {
        val globals = ConfigManager.getGlobals()
        return globals.getStringList("ignored-tips").map { Namespace.fromString(it) }.toHashSet()
    }

    fun ignoreTip(namespace: Namespace) {
        val ignoredList = getIgnoredList()
        ignoredList.add(namespace)

        val globals = ConfigManager.getGlobals()
        // The set drops duplicates, so ignoring an already ignored tip rewrites the same list.
        globals["ignored-tips"] = ignoredList.map { it.asNormalizedString() }
        ConfigManager.getGlobalsAdapter().saveConfig()
    }

    fun ignoreAllTips() {
        val globals = ConfigManager.getGlobals()
        // Replaces the list with every registered key, so tips registered later still show.
        globals["ignored-tips"] = registry.keys.map { it.asNormalizedString() }
        ConfigManager.getGlobalsAdapter().saveConfig()
    }

    fun showTips(messenger: SimpleMessenger) {
        val ignoredList = getIgnoredList()
        val tips: List<KingdomsTip> = registry.values
            .filter { tip -> !ignoredList.contains(tip.namespace) }
            .filter { it.isUseful() }
            .apply { if (isEmpty()) return }

        messenger.sendMessage(KingdomsLang.TIPS_MESSAGE_HEADER)
        for (tip in tips) {
            tip.addMessageContextEdits(messenger.settings)
            messenger.settings.raw("description", tip.description)
            messenger.sendMessage(KingdomsLang.TIPS_MESSAGE_ENTRY)
        }
        messenger.sendMessage(KingdomsLang.TIPS_MESSAGE_FOOTER)
    }

    companion object {
        @JvmStatic
        val GLOBAL = KingdomsTipSystem()

        @JvmStatic
        fun simpleRegister(registeredName: String, supplier: Supplier<Boolean>) {
            val namespace = Namespace.kingdoms(registeredName)
            // Turns, for example, DISABLE_CROPS_PHYSICS into the language key
            // disable-crops-physics under tips.
            val key = registeredName.lowercase(Locale.ENGLISH).replace('_', '-')

            GLOBAL.register(
                KingdomsTip(
                    namespace,
                    LanguageEntryMessenger("tips", key),
                    supplier
                )
            )
        }

        init {
            simpleRegister("DISABLE_CROPS_PHYSICS") {
                // Useful only when supports(18) holds but not supports(19), and crops physics is
                // not already disabled in the claims config.
                ReflectionUtils.supports(18) && !ReflectionUtils.supports(19) && !KingdomsConfig.Claims.DISABLE_CROPS_PHYSICS.manager.boolean
            }
        }
    }
}
