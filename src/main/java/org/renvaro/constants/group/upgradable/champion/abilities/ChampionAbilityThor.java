/*
 * Instant ability that strikes lightning at the invading player's location and tags the strike
 * with the invasion under "THOR" metadata. The damage handler uses that tag to find the invasion.
 * Non-player entities hit by a tagged strike take no damage. Players take the normal lightning
 * damage plus the default scaling value, unless their kingdom has a ceasefire with the defender.
 * For example, 5 base damage and a scaling of 3 deals 8.
 */
package org.renvaro.constants.group.upgradable.champion.abilities;

import java.util.List;

import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.invasions.Invasion;

public class ChampionAbilityThor extends ChampionAbility implements Listener {

    public ChampionAbilityThor() {
        super(ChampionUpgrade.THOR, true);
    }

    @Override
    public boolean trigger(Invasion invasion) {
        if (this.callEvent(invasion)) return false;

        this.cooldown(invasion, this.getOption("cooldown").getTime(this.getEdits(invasion)));

        Player invader = invasion.getInvaderPlayer();
        // The strike is aimed at the invader's position, so any other player in its area is hit
        // too and is then checked in onDamage.
        LightningStrike strike = invader.getWorld().strikeLightning(invader.getLocation());
        // The Invasion object itself is stored as the metadata value, so onDamage can cast it back
        // without a lookup.
        strike.setMetadata("THOR", new FixedMetadataValue(Kingdoms.get(), invasion));
        return true;
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            // Entities that are not players, including the champion and mobs, are spared by
            // cancelling any damage from a tagged strike.
            if (event.getDamager().hasMetadata("THOR")) event.setCancelled(true);
            return;
        }

        List<MetadataValue> metadata = event.getDamager().getMetadata("THOR");
        if (metadata.isEmpty()) return;
        // Only the first metadata value is read.
        Invasion invasion = (Invasion) metadata.get(0).value();

        Player player = (Player) event.getEntity();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);

        // Protect players whose kingdom has a ceasefire with the defender.
        if (kp.hasKingdom() && invasion.getDefender().hasAttribute(kp.getKingdom(), StandardRelationAttribute.CEASEFIRE)) {
            event.setCancelled(true);
            return;
        }

        // The scaling is added to whatever damage the lightning already dealt rather than
        // replacing it.
        double damage = event.getDamage() + this.getScaling(invasion);
        event.setDamage(damage);
    }
}
