/*
 * Default methods turn the five option getters into values. getOption puts the config form of
 * getDataName into an option's "upgrade" placeholder. Cost, max level and scaling then evaluate
 * that option's maths expression against placeholders, while enabled and default level read the
 * option directly.
 */
package org.renvaro.constants.group.upgradable;

import org.renvaro.config.EnumConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.string.StringUtils;

/**
 * A kingdom upgrade configured per upgrade through options whose path holds "{upgrade}", the
 * upgrade's option name: enabled, cost, max level, default level and scaling (maths with "lvl").
 */
public interface StandardKingdomUpgrade extends KingdomUpgrade {
    /**
     * The stored name of the upgrade.
     */
    String getDataName();

    EnumConfig getEnabledOption();

    EnumConfig getScalingOption();

    EnumConfig getUpgradeCostOption();

    EnumConfig getMaxLevelOption();

    EnumConfig getDefaultLevelOption();

    LanguageEntryMessenger getDisplayName();

    /**
     * The option for this upgrade.
     */
    default KeyedYamlConfigAccessor getOption(EnumConfig option) {
        // Every default method goes through here, so an implementation only has to supply the
        // unresolved option paths.
        return option.getManager().withOption("upgrade", StringUtils.configOption(getDataName()));
    }

    default boolean isEnabled() {
        return getOption(getEnabledOption()).getBoolean();
    }

    @Override
    default double getUpgradeCost(PlaceholderContextProvider context) {
        return MathUtils.eval(getOption(getUpgradeCostOption()).getMathExpression(), context);
    }

    @Override
    default int getMaxLevel(PlaceholderContextProvider context) {
        // A null context is swapped for the empty one, and the cast cuts off the fraction, so a
        // result of 4.9 gives max level 4.
        return (int) MathUtils.eval(getOption(getMaxLevelOption()).getMathExpression(), context == null ? PlaceholderContextProvider.EMPTY : context);
    }

    @Override
    default int getDefaultLevel() {
        return getOption(getDefaultLevelOption()).getInt();
    }

    @Override
    default double getScaling(Kingdom kingdom) {
        // Negative levels are raised to 0, so a stored level of -3 is evaluated with lvl 0.
        int level = Math.max(0, kingdom.getUpgradeLevel(this));
        // The kingdom's placeholders can be used in the scaling expression alongside "lvl".
        return MathUtils.eval(getOption(getScalingOption()).getMathExpression(), new PlaceholderContextBuilder().withContext(kingdom).raw("lvl", level));
    }
}
