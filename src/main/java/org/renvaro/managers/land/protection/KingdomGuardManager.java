package org.renvaro.managers.land.protection;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.lands.LandChangeEvent;
import org.renvaro.locale.MessageHandler;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.entity.KingdomEntityRegistry;
import org.renvaro.managers.entity.types.KingdomEntity;
import org.renvaro.managers.entity.types.KingdomLandEntity;
import org.renvaro.utils.cooldown.Cooldown;

/**
 * Nexus guards: kingdom mobs that attack an enemy who enters the nexus land of a kingdom with the
 * NEXUS_GUARDS upgrade (as many as its scaling), and the champion's reinforcements. Guards leave
 * after two minutes.
 */
public final class KingdomGuardManager {
    private static final long GUARD_LIFETIME_TICKS = 20L * 120;
    private static final Cooldown<UUID> SPAWN_COOLDOWN = new Cooldown<>();

    private KingdomGuardManager() {
    }

    /**
     * Spawns the guards on the main thread.
     *
     * @param aroundTarget spawn next to the target, else next to the kingdom's nexus
     * @param wrapper      makes the kingdom mob registered for each spawned guard
     */
    public static void spawnGuards(MiscUpgrade upgrade, Kingdom kingdom, Player target, boolean aroundTarget,
                                   Function<Entity, ? extends KingdomEntity> wrapper) {
        if (kingdom.getUpgradeLevel(upgrade) <= 0) return;
        int amount = (int) upgrade.getScaling(kingdom);
        if (amount <= 0) return;
        SimpleLocation nexus = kingdom.getNexus();
        if (!aroundTarget && nexus == null) return;

        Bukkit.getScheduler().runTask(Kingdoms.get(), () -> {
            Location center = aroundTarget ? target.getLocation() : nexus.toBukkitLocation();
            World world = center.getWorld();
            for (int i = 0; i < amount; i++) {
                int x = center.getBlockX() + ThreadLocalRandom.current().nextInt(-3, 4);
                int z = center.getBlockZ() + ThreadLocalRandom.current().nextInt(-3, 4);
                Location spot = new Location(world, x + 0.5, world.getHighestBlockYAt(x, z) + 1, z + 0.5);

                Zombie guard = world.spawn(spot, Zombie.class);
                guard.setCustomName(MessageHandler.colorize("&c" + kingdom.getName() + " Guard"));
                guard.setCustomNameVisible(true);
                guard.setTarget(target);
                KingdomEntityRegistry.addMob(wrapper.apply(guard));
                Bukkit.getScheduler().runTaskLater(Kingdoms.get(), () -> {
                    KingdomEntityRegistry.removeMob(guard);
                    guard.remove();
                }, GUARD_LIFETIME_TICKS);
            }
        });
    }

    /**
     * An enemy (or, with the INVADE attribute, anyone allowed to invade) entering a nexus land
     * brings out its guards, once a minute per player.
     */
    public static void onGuardSpawn(LandChangeEvent event) {
        Land land = event.getToLand();
        if (land == null || !land.isClaimed() || !land.isNexusLand()) return;
        Kingdom owner = land.getKingdom();
        KingdomPlayer kp = event.getKingdomPlayer();
        if (owner == null || kp.isAdmin() || owner.isMember(kp)) return;
        if (owner.getRelationWith(kp.getKingdom()) != KingdomRelation.ENEMY) return;
        if (owner.getUpgradeLevel(MiscUpgrade.NEXUS_GUARDS) <= 0) return;
        Player player = event.getPlayer();
        if (SPAWN_COOLDOWN.add(player.getUniqueId(), 60_000L)) return;

        spawnGuards(MiscUpgrade.NEXUS_GUARDS, owner, player, false, entity -> new KingdomLandEntity(entity, land, player));
    }
}
