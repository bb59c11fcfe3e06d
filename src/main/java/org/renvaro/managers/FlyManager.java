package org.renvaro.managers;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.lands.LandChangeEvent;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.PlayerUtils;

/**
 * Kingdom fly: members may fly over their own kingdom's land. Flight given here is taken back when
 * the player walks out of it or starts invading; flight the player had from elsewhere is left
 * alone.
 */
public final class FlyManager {
    private static final Set<UUID> KINGDOM_FLYERS = ConcurrentHashMap.newKeySet();

    public static void onFlyLandChange(LandChangeEvent event) {
        Player player = event.getPlayer();
        KingdomPlayer kp = event.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();
        Land to = event.getToLand();
        boolean ownLand = kingdom != null && to != null && to.isClaimed() && kingdom.getId().equals(to.getKingdomId());
        boolean canFly = ownLand && !kp.isInvading();

        // Flight changes must happen on the main thread.
        Bukkit.getScheduler().runTask(Kingdoms.get(), () -> {
            if (!player.isOnline() || PlayerUtils.invulnerableGameMode(player)) return;
            if (canFly) {
                if (!player.getAllowFlight()) {
                    player.setAllowFlight(true);
                    KINGDOM_FLYERS.add(player.getUniqueId());
                }
            } else if (KINGDOM_FLYERS.remove(player.getUniqueId())) {
                player.setFlying(false);
                player.setAllowFlight(false);
            }
        });
    }
}
