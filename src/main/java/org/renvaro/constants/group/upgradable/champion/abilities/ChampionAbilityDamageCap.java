/*
 * Caps the damage a champion takes in one hit when the defending kingdom owns this upgrade. Hits
 * dealt by the champion itself are ignored. When the final damage exceeds the scaling value, the
 * armor modifier is cleared and the damage is set to the cap. For example, a cap of 8 turns a
 * 12-damage hit into 8.
 */
package org.renvaro.constants.group.upgradable.champion.abilities;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.events.invasion.KingdomInvadeAttackEvent;

public class ChampionAbilityDamageCap extends ChampionAbility implements Listener {

    public ChampionAbilityDamageCap() {
        super(ChampionUpgrade.DAMAGE_CAP);
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(KingdomInvadeAttackEvent event) {
        if (!this.canUse(event)) return;

        if (event.isAttackerChampion()) return;

        double damageCap = this.getScaling(event.getInvasion());
        if (event.getFinalDamage() > damageCap) {
            // The armor modifier is zeroed only where the damage event supports it, so that armor
            // does not shrink the hit further after the damage is set to the cap.
            if (event.getDamageEvent().isApplicable(EntityDamageEvent.DamageModifier.ARMOR))
                event.getDamageEvent().setDamage(EntityDamageEvent.DamageModifier.ARMOR, 0);
            event.setDamage(damageCap);
        }
    }
}
