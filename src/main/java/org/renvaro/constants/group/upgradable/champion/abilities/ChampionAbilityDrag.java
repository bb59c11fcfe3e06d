/*
 * Instant ability that pulls the invading player to the champion once they are too far away.
 * Nothing happens if they are in different worlds, or if the distance is below the scaling value.
 * With a scaling of 10, a player 15 blocks away is teleported and one 6 blocks away is not. No
 * cooldown is set here.
 */
package org.renvaro.constants.group.upgradable.champion.abilities;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.managers.invasions.Invasion;

public class ChampionAbilityDrag extends ChampionAbility {

    public ChampionAbilityDrag() {
        super(ChampionUpgrade.DRAG, true);
    }

    @Override
    public boolean trigger(Invasion invasion) {
        Player player = invasion.getInvader().getPlayer();
        LivingEntity champion = invasion.getChampion();

        // Location.distance needs both points in the same world, so a cross-world invader is
        // rejected first.
        if (player.getWorld() != champion.getWorld()) return false;

        double maxDistance = getScaling(invasion);
        double distance = player.getLocation().distance(champion.getLocation());

        if (distance < maxDistance) return false;
        // The ability event is fired only after the distance check passes, so listeners never see
        // a drag that would not happen.
        if (callEvent(invasion)) return false;

        player.teleport(champion);
        return true;
    }
}
