/*
 * Boosts damage dealt by the champion and scales damage dealt to the champion when the defender
 * owns this upgrade. Any hit fires the ability event first, and a cancelled event stops both
 * branches.
 */
package org.renvaro.constants.group.upgradable.champion.abilities;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.events.invasion.KingdomInvadeAttackEvent;
import org.renvaro.utils.MathUtils;

public class ChampionAbilityDuel extends ChampionAbility implements Listener {
    public ChampionAbilityDuel() {
        super(ChampionUpgrade.DEATH_DUEL);
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(KingdomInvadeAttackEvent event) {
        if (!this.canUse(event)) return;
        if (this.callEvent(event.getInvasion())) return;

        if (event.isAttackerChampion()) {
            // The default "scaling" key drives the outgoing boost; whatever percentOfAmount
            // returns for that scaling and the current damage is added on top of the original
            // damage.
            double percent = MathUtils.percentOfAmount(this.getScaling(event.getInvasion()), event.getDamage());
            event.setDamage(event.getDamage() + percent);
        } else {
            // Incoming hits use the separate "champion" key as a direct multiplier, so 0.5 turns
            // 10 damage into 5 and values above 1 increase it.
            double damageReduction = this.getScaling("champion", event.getInvasion());
            event.setDamage(event.getDamage() * damageReduction);
        }
    }
}
