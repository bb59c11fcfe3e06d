/*
 * Instant ability that spawns evoker fangs under every nearby player not protected by a ceasefire
 * with the defending kingdom. The champion is set as the owner of the fangs. The same class then
 * listens for damage from any fangs whose owner is a champion in an invasion and replaces that
 * damage with the ability's default scaling. The cooldown comes from the "cooldown" key and the
 * search range from the "radius" key.
 */
package org.renvaro.constants.group.upgradable.champion.abilities;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.managers.invasions.Invasion;

public class ChampionAbilityFangs extends ChampionAbility implements Listener {

    public ChampionAbilityFangs() {
        super(ChampionUpgrade.FANGS, true);
    }

    @Override
    public boolean trigger(Invasion invasion) {
        if (this.callEvent(invasion)) return false;

        // The cooldown is started before any fangs are spawned, so it applies even when no player
        // is in range.
        this.cooldown(invasion, this.getOption("cooldown").getTime(this.getEdits(invasion)));

        LivingEntity champion = invasion.getChampion();
        ParticleDisplay display = ParticleDisplay.of(Particle.DRAGON_BREATH).withCount(20).offset(1.0D);
        double radius = this.getScaling("radius", invasion);

        // getNearbyEntities takes half-sizes of a box around the champion, so a radius of 5
        // searches a 10×10×10 box rather than a sphere.
        for (Entity entity : champion.getNearbyEntities(radius,radius,radius)) if (entity instanceof Player) {
            KingdomPlayer kp = KingdomPlayer.getKingdomPlayer((Player) entity);
            if (!invasion.getDefender().hasAttribute(kp.getKingdom(), StandardRelationAttribute.CEASEFIRE)) {
                Location location = entity.getLocation();
                EvokerFangs fangs = (EvokerFangs) champion.getWorld().spawnEntity(location, EntityType.EVOKER_FANGS);
                // Setting the owner is what lets onDamage find the invasion from a fang's damage
                // later.
                fangs.setOwner(champion);
                display.spawn(location);
            }
        }
        return true;
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof EvokerFangs)) return;
        EvokerFangs fangs = (EvokerFangs) event.getDamager();
        if (fangs.getOwner() == null) return;
        // Fangs whose owner is not a champion in an invasion return null here and keep their
        // damage unchanged.
        Invasion invasion = Invasion.getInvasion(fangs.getOwner());
        if (invasion == null) return;
        // The damage is replaced, not increased: a scaling of 6 makes every fang bite deal 6
        // before armor and other modifiers.
        event.setDamage(this.getScaling(invasion));
    }
}
