/*
 * Gives the champion a chance to shrug off knockback when hit, if the defending kingdom owns this
 * upgrade. Hits by the champion itself are ignored. The scaling value is truncated to an int and
 * passed to MathUtils.hasChance, so 35.7 is rolled as 35. On success, and if the ability event is
 * not cancelled, the champion's velocity is zeroed one tick later.
 */
package org.renvaro.constants.group.upgradable.champion.abilities;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.util.Vector;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.events.invasion.KingdomInvadeAttackEvent;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.MathUtils;

public class ChampionAbilityResistance extends ChampionAbility implements Listener {

    public ChampionAbilityResistance() {
        super(ChampionUpgrade.RESISTANCE);
    }

    @EventHandler
    public void onDamage(KingdomInvadeAttackEvent event) {
        if (event.isAttackerChampion()) return;
        if (!this.canUse(event)) return;
        // The chance roll happens before the event, so the ability event is only fired for hits
        // where the roll succeeded.
        if (!MathUtils.hasChance((int) this.getScaling(event.getInvasion()))) return;
        if (this.callEvent(event.getInvasion())) return;
        Entity entity = event.getEntity();
        // Reset the velocity one tick later to cancel the knockback.
        Bukkit.getScheduler().runTaskLater(Kingdoms.get(), () -> entity.setVelocity(new Vector()), 1L);
    }
}
