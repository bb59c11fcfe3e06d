package org.renvaro.constants.group.upgradable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;

/**
 * An upgrade a kingdom buys with resource points: a powerup, a misc upgrade or a champion upgrade.
 */
public interface KingdomUpgrade extends Upgrade {
    /**
     * The levels a new kingdom starts with.
     */
    static <T extends StandardKingdomUpgrade> Map<T, Integer> getDefaults(T[] upgrades) {
        Map<T, Integer> defaults = new HashMap<>(upgrades.length);
        for (T upgrade : upgrades) defaults.put(upgrade, upgrade.getDefaultLevel());
        return defaults;
    }

    /**
     * The levels a new kingdom starts with, keyed by namespace.
     */
    static Map<Namespace, Integer> getDefaults(Collection<MiscUpgrade> upgrades) {
        Map<Namespace, Integer> defaults = new HashMap<>(upgrades.size());
        for (MiscUpgrade upgrade : upgrades) defaults.put(upgrade.getNamespace(), upgrade.getDefaultLevel());
        return defaults;
    }

    /**
     * The price of the next level; the context holds the kingdom and the current level as "lvl".
     */
    double getUpgradeCost(PlaceholderContextProvider context);

    /**
     * @param context placeholders for the max level expression, or null for none
     */
    int getMaxLevel(PlaceholderContextProvider context);

    int getDefaultLevel();

    /**
     * What the kingdom's level of this upgrade amounts to (extra members, health...); a disabled
     * upgrade counts as level 0.
     */
    double getScaling(Kingdom kingdom);
}
