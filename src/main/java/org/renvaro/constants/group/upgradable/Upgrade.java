package org.renvaro.constants.group.upgradable;

/**
 * Anything that can be upgraded level by level: kingdom upgrades and kingdom item styles.
 */
public interface Upgrade {
}
