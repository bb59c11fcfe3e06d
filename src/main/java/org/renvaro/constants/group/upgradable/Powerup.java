/*
 * Powerup constants read their options from powerups.yml. Each getter builds an accessor whose
 * path starts with the "{upgrade}" placeholder. The inherited defaults then fill that placeholder
 * from the constant's name to read whether it is enabled and to work out its cost, max level,
 * default level and scaling.
 */
package org.renvaro.constants.group.upgradable;

import org.renvaro.config.EnumConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.utils.config.ConfigPath;
import org.renvaro.utils.config.adapters.YamlWithDefaults;
import org.renvaro.utils.string.StringUtils;

/**
 * Upgrades that strengthen the kingdom's members in its own lands, configured in powerups.yml.
 */
public enum Powerup implements StandardKingdomUpgrade {
    /** Less damage taken. */
    DAMAGE_REDUCTION,
    /** Faster health regeneration. */
    REGENERATION_BOOST,
    /** More melee damage dealt. */
    DAMAGE_BOOST,
    /** More arrow damage dealt. */
    ARROW_BOOST;

    /**
     * Kept once so callers can loop over the constants without the new array that values() builds
     * on every call.
     */
    public static final Powerup[] VALUES = values();
    private static final YamlWithDefaults CONFIG = new YamlWithDefaults("powerups.yml");

    /**
     * Builds a new accessor on each call; the path is not resolved until getOption puts this
     * powerup's name in place of the placeholder.
     */
    private static KeyedYamlConfigAccessor option(String key) {
        return new KeyedYamlConfigAccessor(CONFIG, new ConfigPath("{upgrade}", key));
    }

    @Override
    public String getDataName() {
        // The enum name is the stored name, so renaming a constant changes the key that getOption
        // looks up.
        return name();
    }

    @Override
    public EnumConfig getEnabledOption() {
        return option("enabled");
    }

    @Override
    public EnumConfig getScalingOption() {
        return option("scaling");
    }

    @Override
    public EnumConfig getUpgradeCostOption() {
        return option("cost");
    }

    @Override
    public EnumConfig getMaxLevelOption() {
        return option("max-level");
    }

    @Override
    public EnumConfig getDefaultLevelOption() {
        return option("default-level");
    }

    @Override
    public LanguageEntryMessenger getDisplayName() {
        return new LanguageEntryMessenger("upgrades", "powerups", StringUtils.configOption(this), "name");
    }

    @Override
    public String toString() {
        return StringUtils.capitalize(name());
    }
}
