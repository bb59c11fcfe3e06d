/*
 * Adds the group being upgraded to the data held by UpgradeEvent, so listeners of its subclasses
 * can reach that group through GroupOperator.
 */
package org.renvaro.events.general.upgrade;

import org.renvaro.abstraction.GroupOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.upgradable.Upgrade;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * An upgrade of a group (a kingdom's powerups, misc and champion upgrades).
 */
public abstract class GroupUpgradableUpgradeEvent extends UpgradeEvent implements GroupOperator {
    private final Group group;

    /**
     * The group comes first here, but the parent constructor takes its own order (upgrade, player,
     * levels, cost), and the parent never reads the group.
     */
    protected GroupUpgradableUpgradeEvent(Group group, Upgrade upgrade, KingdomPlayer player, int level, int newLevel, long resourcePointsCost) {
        super(upgrade, player, level, newLevel, resourcePointsCost);
        this.group = group;
    }

    @Override
    public Group getGroup() {
        return group;
    }
}
