package org.renvaro.constants.group.upgradable.champion.abilities;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.util.Vector;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.events.invasion.KingdomInvadeAttackEvent;
import org.renvaro.managers.invasions.Invasion;

/**
 * When the champion hits the invader, it throws them away from itself and into the air; the
 * scaling is the strength of the throw.
 */
public class ChampionAbilityThrow extends ChampionAbility implements Listener {

    public ChampionAbilityThrow() {
        super(ChampionUpgrade.THROW);
    }

    @EventHandler(ignoreCancelled = true)
    public void onAttack(KingdomInvadeAttackEvent event) {
        if (!event.isAttackerChampion()) return;
        Invasion invasion = event.getInvasion();
        if (!canUse(event) || isInCooldown(invasion)) return;
        if (callEvent(invasion)) return;

        Long cooldown = this.getOption("cooldown").getTime(this.getEdits(invasion));
        if (cooldown != null) this.cooldown(invasion, cooldown);

        LivingEntity champion = invasion.getChampion();
        Entity victim = event.getEntity();
        double strength = getScaling(invasion);
        Vector direction = victim.getLocation().toVector().subtract(champion.getLocation().toVector());
        // Standing on the champion gives no direction; the throw is then straight up.
        if (direction.lengthSquared() != 0) direction.normalize().multiply(strength);
        victim.setVelocity(direction.setY(strength / 2));
    }
}
