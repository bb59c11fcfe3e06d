/*
 * Builds a Metrics instance for the plugin and registers six custom charts, each with a supplier
 * that reads live values. Four are line charts: the nation, kingdom and land counts, plus the
 * computed turret limit. The other two are drilldown pies. They list each registered addon and
 * each installed non-English language pack by name, with one inner entry fixed at 1, so only which
 * keys are present carries information.
 */
package org.renvaro.managers.network;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.renvaro.addons.AddonRegistry;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.network.Metrics;

public final class MetricsLoader {
    public static void init(Kingdoms kingdoms) {
        Metrics metrics = new Metrics(kingdoms, 7903);
        // The limit is maths; this is what it gives for a kingdom without the max-turrets upgrade.
        metrics.addCustomChart(new Metrics.SingleLineChart("turret_limit", () -> (int) MathUtils.eval(KingdomsConfig.Turrets.LIMIT.getManager().getString(), null, "misc_upgrades_max_turrets", 0)));
        metrics.addCustomChart(new Metrics.SingleLineChart("nations", () -> kingdoms.getDataCenter().getNationManager().size()));
        metrics.addCustomChart(new Metrics.SingleLineChart("kingdoms", () -> kingdoms.getDataCenter().getKingdomManager().size()));
        metrics.addCustomChart(new Metrics.SingleLineChart("lands", () -> kingdoms.getDataCenter().getLandManager().size()));
        // Addon names come from the registry's key set, and an empty registry yields an empty map.
        metrics.addCustomChart(new Metrics.DrilldownPie("addons", () -> {
            Map<String, Map<String, Integer>> addons = new HashMap<>(1);

            AddonRegistry.getAddons().keySet().forEach(addon -> {
                Map<String, Integer> dummy = new HashMap<>();
                dummy.put("dummy", 1);
                addons.put(addon, dummy);
            });

            return addons;
        }));
        metrics.addCustomChart(new Metrics.DrilldownPie("language_packs", () -> {
            Map<String, Map<String, Integer>> languages = new HashMap<>(1);

            // EN is filtered out before the installed check, so only additional packs are
            // reported, keyed by their native name.
            Arrays.stream(SupportedLanguage.VALUES)
                    .filter(language -> language != SupportedLanguage.EN)
                    .filter(SupportedLanguage::isInstalled)
                    .forEach(lang -> {
                        Map<String, Integer> dummy = new HashMap<>();
                        dummy.put("dummy", 1);
                        languages.put(lang.getNativeName(), dummy);
                    });

            return languages;
        }));
    }

}
