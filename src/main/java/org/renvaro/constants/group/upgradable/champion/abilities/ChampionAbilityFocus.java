/*
 * Shortens the potion effects on a player hit by a champion whose kingdom owns this upgrade. The
 * scaling value is read as seconds and converted to ticks at 20 per second. Only effects with at
 * least that much time left are changed, and absorption is always skipped. With a scaling of 3, an
 * effect with 200 ticks left drops to 140, while one with 50 ticks left is untouched.
 */
package org.renvaro.constants.group.upgradable.champion.abilities;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.events.invasion.KingdomInvadeAttackEvent;
import org.renvaro.libs.xseries.ReflectionUtils;

public class ChampionAbilityFocus extends ChampionAbility implements Listener {
    public ChampionAbilityFocus() {
        super(ChampionUpgrade.FOCUS);
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(KingdomInvadeAttackEvent event) {
        if (!event.isAttackerChampion()) return;
        if (!this.canUse(event)) return;
        if (this.callEvent(event.getInvasion())) return;

        // The champion's victim is cast straight to Player, so this branch relies on champion
        // attack events always targeting players.
        Player player = (Player) event.getEntity();
        int ticks = (int) (this.getScaling(event.getInvasion()) * 20);
        for (PotionEffect effect : player.getActivePotionEffects()) {
            // The duration check keeps the new duration at zero or above; an effect with exactly
            // ticks left is re-added with duration 0.
            if (effect.getDuration() >= ticks && effect.getType() != PotionEffectType.ABSORPTION) {
                PotionEffect newEffect = new PotionEffect(effect.getType(), effect.getDuration() - ticks, effect.getAmplifier());

                // Force refresh effects on 1.19+
                if (ReflectionUtils.supports(19)) player.removePotionEffect(effect.getType());

                // The true flag forces the shorter effect to replace the active one of the same
                // type.
                player.addPotionEffect(newEffect, true);
            }
        }
    }
}
