/*
 * Spawns zombie soldiers at a soldier turret when it fires on a target, tags each one so its hits
 * and kingdom lead back to the turret, and registers it with the entity registry. SoldierManager's
 * soldier map, keyed by target, is the state shared by both checks: canTarget and activate pass
 * over targets already in it, and activate adds an entry holding the expiry task and the soldier
 * list. The expiry task later drops that entry and removes every soldier.
 */
package org.renvaro.constants.land.turrets.types;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Zombie;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.data.Pair;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.entity.KingdomEntityRegistry;
import org.renvaro.managers.entity.types.KingdomTurretEntity;
import org.renvaro.managers.turrets.SoldierManager;

/**
 * Sends "soldiers" (an expression of the level) zombies fighting for the turret's kingdom against
 * an enemy. They hit with the turret's damage, and die with the target or after "soldier-lifetime"
 * seconds.
 */
public class TurretSoldier extends TurretTypeRanged {
    public TurretSoldier() {
        super("soldier", true, false);
    }

    /**
     * A target already fought by soldiers gets no more.
     */
    /**
     * Soldier turrets have no ammo and no manual control.
     */
    @Override
    public Turret build(KingdomItemBuilder<Turret, TurretStyle, TurretType> builder) {
        return new Turret(builder.getStyle(), builder.getLocation());
    }

    /**
     * Checks the same soldier map as activate, so a target whose entry is still present is never
     * picked again.
     */
    @Override
    public boolean canTarget(Turret turret, LivingEntity target) {
        return !SoldierManager.getSoldiers().containsKey(target);
    }

    @Override
    public boolean activate(TurretActivateEvent e) {
        Turret turret = e.getTurret();
        LivingEntity target = e.getTarget();
        // Returning false here means no second squad is spawned for a target that already has an
        // entry.
        if (SoldierManager.getSoldiers().containsKey(target)) return false;

        int count = (int) turret.eval("soldiers", e.getKingdom(), turret.getLevel());
        long lifetime = (long) turret.eval("soldier-lifetime", e.getKingdom(), turret.getLevel());
        // A count of zero or below spawns nothing and returns before any task is scheduled or map
        // entry added.
        if (count <= 0) return false;

        // The offsets put the soldiers at the centre of the turret's block, one block higher.
        Location spawn = turret.getLocation().toBukkitLocation().add(0.5, 1, 0.5);
        // This list is captured by the expiry task, which removes exactly these soldiers.
        List<LivingEntity> soldiers = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Zombie soldier = spawn.getWorld().spawn(spawn, Zombie.class);
            soldier.setMetadata(SoldierManager.SOLDIER_METADATA, new FixedMetadataValue(Kingdoms.get(), turret));
            // Their hits count as the turret's (see the turret factory).
            soldier.setMetadata("TURRET_ORIGIN", new FixedMetadataValue(Kingdoms.get(), turret));
            soldier.setMetadata("TURRET_KINGDOM", new FixedMetadataValue(Kingdoms.get(), e.getKingdom()));
            // The registry entry ties the soldier to both its turret and its target.
            KingdomEntityRegistry.addMob(new KingdomTurretEntity(soldier, turret, target));
            soldier.setTarget(target);
            soldiers.add(soldier);
        }

        // Runs after the lifetime in ticks, at least one second: a lifetime of 30 gives 600 ticks,
        // while 0 or below gives 20.
        BukkitTask expiry = Bukkit.getScheduler().runTaskLater(Kingdoms.get(), () -> {
            SoldierManager.getSoldiers().remove(target);
            for (LivingEntity soldier : soldiers) {
                KingdomEntityRegistry.removeMob(soldier);
                soldier.remove();
            }
        }, Math.max(1, lifetime) * 20L);
        // Stored after scheduling so the entry holds the task; it blocks new soldiers for this
        // target until the task removes it.
        SoldierManager.getSoldiers().put(target, Pair.of(expiry, soldiers));
        return true;
    }
}
