/*
 * Two listeners drive siege cannons. onFire turns a left click into a shot when the player handles
 * a cannon in the land he stands in, unless the cannon is cooling down. onHit recognises a
 * cannon's projectile, removes it and applies the blast: damage and knockback to entities, shield
 * loss and a shield purchase cooldown for the kingdom hit, then block damage through damageBlocks.
 * The attacking kingdom is the owner of the cannon's land, and its own land takes neither shield
 * nor block damage.
 */
package org.renvaro.managers.structures;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.renvaro.config.KingdomsConfig.Invasions;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.objects.SiegeCannon;
import org.renvaro.data.Pair;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.managers.land.protection.LandExplosionManager;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.cooldown.Cooldown;
import org.renvaro.utils.string.StringUtils;

/**
 * Siege cannons in action: the seated player fires with a left click, and a cannon's projectile
 * explodes where it hits, damaging entities, the shield of the kingdom it hits and the blocks its
 * style allows (never in the cannon's own kingdom).
 */
public final class SiegeManager implements Listener {
    /**
     * Kingdoms hit by a siege cannon, kept for the shield purchase cooldown after a hit.
     */
    public static final Cooldown<UUID> SIEGE_LAST_ATTACK = new Cooldown<>();

    /**
     * LOW priority runs this before handlers at higher priorities of the same event.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onFire(PlayerInteractEvent event) {
        if (event.getAction() != Action.LEFT_CLICK_AIR && event.getAction() != Action.LEFT_CLICK_BLOCK) return;
        Player player = event.getPlayer();
        // Only cannons in the land the player stands in are searched; outside any land, a click
        // fires nothing.
        Land land = Land.getLand(player.getLocation());
        if (land == null) return;

        for (Structure structure : land.getStructures().values()) {
            if (!(structure instanceof SiegeCannon)) continue;
            SiegeCannon cannon = (SiegeCannon) structure;
            // The handler is compared by identity with this Player object.
            if (cannon.getHandler() != player) continue;

            // The click is cancelled even while the cannon cools down, so the handler's left click
            // does nothing else.
            event.setCancelled(true);
            if (!cannon.isInCooldown()) cannon.shoot();
            return;
        }
    }

    @EventHandler
    public void onHit(ProjectileHitEvent event) {
        // Null for projectiles not fired by a cannon, which are left alone.
        Pair<SiegeCannon, SiegeCannonAmmo> shot = SiegeCannon.getSiegeCannonFromProjectile(event.getEntity());
        if (shot == null) return;
        SiegeCannon cannon = shot.getKey();
        SiegeCannonAmmo ammo = shot.getValue();
        Land cannonLand = cannon.getLand();
        // The attacker is null when the cannon's land or its kingdom is missing; then no kingdom
        // is spared below.
        Kingdom attacker = cannonLand == null ? null : cannonLand.getKingdom();

        // A block hit explodes at the block's centre (+0.5 on each axis); an entity hit explodes
        // at the projectile's position.
        Location center = event.getHitBlock() != null ? event.getHitBlock().getLocation().add(0.5, 0.5, 0.5)
                : event.getEntity().getLocation();
        // The projectile is removed before the blast is applied.
        event.getEntity().remove();
        int radius = cannon.getExplosionRadius(ammo);

        // The search covers an axis-aligned box reaching radius blocks each way from the centre.
        for (Entity entity : center.getWorld().getNearbyEntities(center, radius, radius, radius)) {
            // Non-living entities and armor stands take nothing, and the cannon's own handler is
            // skipped.
            if (!(entity instanceof LivingEntity) || entity instanceof ArmorStand) continue;
            if (entity == cannon.getHandler()) continue;
            LivingEntity living = (LivingEntity) entity;
            living.damage(cannon.getDamage(ammo));
            LocationUtils.knockback(center.toVector(), living, cannon.getKnockBack(ammo), 0.5);
        }

        Land land = Land.getLand(center);
        Kingdom defender = land == null ? null : land.getKingdom();
        // The defender owns the land at the blast centre. The identity test against the attacker
        // leaves the cannon's own kingdom untouched.
        if (defender != null && defender != attacker) {
            long shieldDamage = cannon.getShieldDamage(ammo);
            // The shield damage is passed to activateShield as a negative time; a kingdom without
            // a shield loses nothing.
            if (shieldDamage > 0 && defender.hasShield()) defender.activateShield(-shieldDamage);
            long cooldown = Invasions.SHIELDS_PURCHASE_COOLDOWN_LAST_SIEGE_CANNON_HIT.getManager().getTimeMillis();
            // The purchase cooldown starts on every hit on another kingdom's land, even when no
            // shield damage was dealt. A configured time of 0 skips it.
            if (cooldown > 0) SIEGE_LAST_ATTACK.add(defender.getId(), cooldown);
        }

        // Blocks are handled after entities and the shield.
        damageBlocks(cannon, attacker, center.getBlock(), radius, event);
    }

    /**
     * Breaks the blocks within the radius that the cannon's "allow-damaging" option allows, outside
     * the cannon's own kingdom. Kingdom items are removed without dropping.
     */
    private static void damageBlocks(SiegeCannon cannon, Kingdom attacker, Block center, int radius, ProjectileHitEvent cause) {
        // The check never reports a match; the breaking is done inside it as it visits the blocks
        // around the centre.
        LocationUtils.findBlock(center, radius, block -> {
            if (block.getType() == Material.AIR) return false;
            // Narrows the cube to a sphere: with radius 3, a block at squared distance 10 is
            // skipped because 10 > 9.
            if (block.getLocation().distanceSquared(center.getLocation()) > radius * radius) return false;
            Land land = Land.getLand(block);
            // Blocks in the attacker's own land are never damaged. Unclaimed blocks, or any block
            // when the attacker is null, go on.
            if (land != null && attacker != null && attacker.equals(land.getKingdom())) return false;

            LandExplosionManager.BlockType type = LandExplosionManager.getBlockType(block);
            KingdomItem<?> item = null;
            // Structure and turret blocks are mapped to their kingdom item so that the whole item
            // is removed; the firing cannon itself is skipped.
            if (land != null && type == LandExplosionManager.BlockType.STRUCTURE) item = land.getStructures().get(SimpleLocation.of(block));
            else if (land != null && type == LandExplosionManager.BlockType.TURRET) item = land.getTurrets().get(SimpleLocation.of(block));
            if (item == cannon) return false;

            KingdomItem<?> found = item;
            // The category checked against the cannon's allowance is the item's style name, or the
            // material name for an ordinary block.
            String category = found != null ? found.getStyle().getName() : block.getType().name();
            if (!cannon.canDamage(type, StringUtils.configOption(type), () -> category)) return false;

            if (found != null) {
                KingdomItemRemoveContext context = new KingdomItemRemoveContext();
                context.setCause(cause);
                // Kingdom items are removed with the hit event as cause and without drops.
                context.setDropsItem(false);
                found.remove(context);
            } else {
                // Ordinary blocks are set to air.
                block.setType(Material.AIR);
            }
            return false;
        });
    }
}
