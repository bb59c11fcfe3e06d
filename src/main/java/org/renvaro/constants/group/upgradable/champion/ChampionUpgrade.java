/*
 * Lists every champion upgrade a kingdom can buy and maps each one to its entries in the champion
 * upgrade config. Enabled state, cost, max level and default level are shared config options for
 * the whole group. Per-upgrade scaling values are reached through getOption, which selects by the
 * upgrade's config name and a scaling key. Only ten of the fourteen constants have ability
 * subclasses constructed by ChampionAbility.init; the rest have no combat behaviour of their own
 * there.
 */
package org.renvaro.constants.group.upgradable.champion;

import org.renvaro.config.EnumConfig;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.constants.group.upgradable.StandardKingdomUpgrade;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.utils.string.StringUtils;

public enum ChampionUpgrade implements StandardKingdomUpgrade {

    REINFORCEMENTS,
    RESISTANCE,
    DEATH_DUEL,
    DAMAGE_CAP,
    STRENGTH,
    EQUIPMENT,
    HEALTH,
    FOCUS,
    THROW,
    SPEED,
    DRAG,
    THOR,
    FANGS,
    PLOW;

    /**
     * Cached once so callers can iterate without the array copy that each values() call makes.
     */
    public static final ChampionUpgrade[] VALUES = values();

    @Override
    public final String getDataName() {
        // The raw constant name is the stored data key, so renaming a constant changes the saved
        // identifier.
        return name();
    }

    @Override
    public final String toString() {
        return StringUtils.capitalize(name());
    }


    // Scaling option of this upgrade for the given key
    public final KeyedYamlConfigAccessor getOption(String extra) {
        // Narrows the scaling config first to this upgrade and then to the given key, e.g.
        // "cooldown" or "radius"; the abilities evaluate the result as a math expression.
        return KingdomsConfig.ChampionUpgrades.SCALING.getManager().withOption("upgrade", StringUtils.configOption(this)).withOption("scaling", extra);
    }

    @Override
    public final EnumConfig getEnabledOption() {
        return KingdomsConfig.ChampionUpgrades.ENABLED;
    }

    @Override
    public final EnumConfig getScalingOption() {
        // Unlike getOption, no upgrade name is applied here, only the "scaling" key.
        return KingdomsConfig.ChampionUpgrades.SCALING.getManager().withOption("scaling", "scaling");
    }

    @Override
    public final EnumConfig getUpgradeCostOption() {
        return KingdomsConfig.ChampionUpgrades.COST;
    }

    @Override
    public final EnumConfig getMaxLevelOption() {
        return KingdomsConfig.ChampionUpgrades.MAX_LEVEL;
    }

    @Override
    public final EnumConfig getDefaultLevelOption() {
        return KingdomsConfig.ChampionUpgrades.DEFAULT_LEVEL;
    }

    @Override
    public final LanguageEntryMessenger getDisplayName() {
        // The display name comes from the language file path upgrades, champion, then this
        // upgrade's config name, then name.
        return new LanguageEntryMessenger("upgrades", "champion", StringUtils.configOption(name()), "name");
    }
}
