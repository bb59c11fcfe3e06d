/*
 * Instant ability that spawns the defending kingdom's nexus guards against the invading player.
 * Each spawned entity is wrapped in a reinforcements entity tied to this invasion. The ability
 * event is fired first, and the cooldown starts only if it was not cancelled. The class implements
 * Listener with no handlers, so the constructor still registers it with Bukkit when the upgrade is
 * enabled.
 */
package org.renvaro.constants.group.upgradable.champion.abilities;

import org.bukkit.event.Listener;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.managers.entity.types.KingdomChampionReinforcementsEntity;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.managers.land.protection.KingdomGuardManager;

public class ChampionAbilityReinforcements extends ChampionAbility implements Listener {

    public ChampionAbilityReinforcements() {
        super(ChampionUpgrade.REINFORCEMENTS, true);
    }

    @Override
    public boolean trigger(Invasion invasion) {
        if (this.callEvent(invasion)) return false;

        // The cooldown time is read from this upgrade's "cooldown" key.
        this.cooldown(invasion, this.getOption("cooldown").getTime(this.getEdits(invasion)));

        // Reuses the nexus guards spawning logic and its upgrade settings, passing the defender
        // and the invader's player; the factory lambda makes every spawned entity belong to this
        // invasion.
        KingdomGuardManager.spawnGuards(MiscUpgrade.NEXUS_GUARDS, invasion.getDefender(), invasion.getInvaderPlayer(), true, entity -> new KingdomChampionReinforcementsEntity(entity, invasion));
        return true;
    }
}
