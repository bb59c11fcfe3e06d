package org.renvaro.managers.turrets;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.constants.land.turrets.types.TurretTypeRanged;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.main.KLogger;
import org.renvaro.managers.entity.KingdomEntityRegistry;
import org.renvaro.managers.entity.types.KingdomEntity;
import org.renvaro.utils.PlayerUtils;

/**
 * The periodic turret update: each turret of a ranged type in the claimed lands in the turret-lands map
 * picks the nearest valid target in its "range" and acts on it, using one ammo when its style
 * needs ammo. A manned turret in manual mode picks the target closest to where its operator
 * looks; an unmanned one in manual mode does nothing.
 */
final class TurretUpdateTask extends BukkitRunnable {
    @Override
    public void run() {
        if (TurretFactory.isDisabled()) return;

        for (Land land : TurretFactory.TURRET_LANDS.values()) {
            if (!land.isClaimed()) continue;
            Kingdom kingdom = land.getKingdom();
            if (kingdom == null) continue;
            Regulator regulator = land.getStructure(Regulator.class);
            if (regulator != null && regulator.hasRule(Regulator.Rule.DISABLE_TURRETS)) continue;

            for (Turret turret : land.getTurrets().values()) {
                update(turret, land, kingdom);
            }
        }
    }

    private static void update(Turret turret, Land land, Kingdom kingdom) {
        TurretType type = turret.getStyle().getType();
        if (!(type instanceof TurretTypeRanged)) return;
        RangedTurret ranged = turret instanceof RangedTurret ? (RangedTurret) turret : null;
        Player operator = null;
        if (ranged != null) {
            if (ranged.isOutOfAmmo()) return;
            operator = ranged.getOperator();
            if (ranged.isManual() && operator == null) return;
        }

        World world = turret.getLocation().getBukkitWorld();
        if (world == null) return;
        Location origin = turret.getLocation().toBukkitLocation().add(0.5, 1.2, 0.5);
        double range = turret.eval("range", kingdom, turret.getLevel());

        LivingEntity target = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : world.getNearbyEntities(origin, range, range, range)) {
            if (!(entity instanceof LivingEntity) || entity instanceof ArmorStand) continue;
            LivingEntity living = (LivingEntity) entity;
            double distance = living.getLocation().distanceSquared(origin);
            if (distance > range * range || !isValidTarget(turret, (TurretTypeRanged) type, living, kingdom)) continue;

            double score = operator == null ? distance : -aim(operator, living);
            if (score < best) {
                best = score;
                target = living;
            }
        }
        if (target == null) return;

        if (TurretFactory.debugTarget != null && TurretFactory.debugTarget.equals(turret.getLocation())) {
            KLogger.info("Turret " + turret + " of " + kingdom.getName() + " targets " + target.getType() + " at " + target.getLocation());
        }

        TurretActivateEvent event = new TurretActivateEvent(target, turret, kingdom, land, origin, null);
        if (TurretType.call(event)) return;
        if (!type.activate(event)) return;

        if (ranged != null && turret.getStyle().needsAmmo()) ranged.addAmmo(-1);
        turret.playSound("activate");
    }

    /**
     * How straight the operator looks at the entity: the cosine of the angle between the look
     * direction and the entity.
     */
    private static double aim(Player operator, LivingEntity entity) {
        Location eye = operator.getEyeLocation();
        Vector look = eye.getDirection().normalize();
        Vector to = entity.getEyeLocation().toVector().subtract(eye.toVector()).normalize();
        return look.getX() * to.getX() + look.getY() * to.getY() + look.getZ() * to.getZ();
    }

    /**
     * Alive, of an allowed entity type, not invulnerable, seen (invisible targets need the
     * invisibility detection level), on the side the type works on (friends: members of the
     * kingdom or of a kingdom with turret ceasefire, and their kingdom mobs; enemies: all others)
     * and needing what the type does.
     */
    private static boolean isValidTarget(Turret turret, TurretTypeRanged type, LivingEntity target, Kingdom kingdom) {
        if (target.isDead() || !target.isValid()) return false;
        if (turret.targetCheckup(target)) return false;
        if (TurretFactory.INVULNERABLE.containsKey(target.getEntityId())) return false;
        if ((target.isInvisible() || target.hasPotionEffect(PotionEffectType.INVISIBILITY)) && !turret.canDetectInvisible(kingdom)) return false;

        Kingdom targetKingdom = null;
        if (target instanceof Player) {
            Player player = (Player) target;
            if (PlayerUtils.invulnerableGameMode(player) || player.isInvulnerable()) return false;
            KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
            if (kp.isAdmin()) return false;
            targetKingdom = kp.getKingdom();
        } else {
            KingdomEntity mob = KingdomEntityRegistry.getKingdomEntity(target);
            if (mob != null) targetKingdom = mob.getKingdom();
        }

        boolean friend = targetKingdom != null && (targetKingdom.getId().equals(kingdom.getId())
                || targetKingdom.hasAttribute(kingdom, StandardRelationAttribute.TURRET_CEASEFIRE));
        if (friend ? !type.isFriends() : !type.isEnemies()) return false;
        return type.canTarget(turret, target);
    }
}
