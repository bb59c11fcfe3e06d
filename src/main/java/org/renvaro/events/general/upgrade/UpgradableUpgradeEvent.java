package org.renvaro.events.general.upgrade;

import org.renvaro.constants.group.upgradable.Upgrade;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * An upgrade of a single object (such as a kingdom item) rather than of a group.
 */
public abstract class UpgradableUpgradeEvent extends UpgradeEvent {
    protected UpgradableUpgradeEvent(int level, int newLevel, long resourcePointsCost, Upgrade upgrade, KingdomPlayer player) {
        super(upgrade, player, level, newLevel, resourcePointsCost);
    }
}
