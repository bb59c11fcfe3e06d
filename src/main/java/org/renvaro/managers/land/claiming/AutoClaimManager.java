package org.renvaro.managers.land.claiming;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.LandChangeEvent;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;

/**
 * Auto-claim and auto-unclaim: players who switched them on claim every unclaimed chunk they walk
 * into for their kingdom (within its claim limit), or unclaim every chunk of their kingdom they
 * walk into (the nexus land excepted). Both need the CLAIM permission.
 */
public final class AutoClaimManager {
    private static final Set<UUID> AUTO_CLAIM = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> AUTO_UNCLAIM = ConcurrentHashMap.newKeySet();

    private AutoClaimManager() {
    }

    /**
     * @return whether auto-claim is now on; switching it on switches auto-unclaim off
     */
    public static boolean toggleAutoClaim(KingdomPlayer player) {
        AUTO_UNCLAIM.remove(player.getId());
        if (AUTO_CLAIM.remove(player.getId())) return false;
        AUTO_CLAIM.add(player.getId());
        return true;
    }

    /**
     * @return whether auto-unclaim is now on; switching it on switches auto-claim off
     */
    public static boolean toggleAutoUnclaim(KingdomPlayer player) {
        AUTO_CLAIM.remove(player.getId());
        if (AUTO_UNCLAIM.remove(player.getId())) return false;
        AUTO_UNCLAIM.add(player.getId());
        return true;
    }

    public static void autoUnclaim(LandChangeEvent event, Kingdom kingdom, KingdomPlayer player) {
        if (kingdom == null || !AUTO_UNCLAIM.contains(player.getId())) return;
        SimpleChunkLocation chunk = event.getToChunk();
        Land land = event.getToLand();
        if (land == null || !kingdom.isClaimed(chunk) || land.isNexusLand()) return;
        if (!player.hasPermission(StandardKingdomPermission.CLAIM)) {
            AUTO_UNCLAIM.remove(player.getId());
            return;
        }
        Bukkit.getScheduler().runTask(Kingdoms.get(), () ->
                kingdom.unclaim(Collections.singleton(chunk), player, UnclaimLandEvent.Reason.AUTO_UNCLAIMED, true));
    }

    public static void autoClaim(LandChangeEvent event, Kingdom kingdom, KingdomPlayer player) {
        if (kingdom == null || !AUTO_CLAIM.contains(player.getId())) return;
        SimpleChunkLocation chunk = event.getToChunk();
        Land land = event.getToLand();
        if (land != null && land.isClaimed()) return;
        if (!player.hasPermission(StandardKingdomPermission.CLAIM)) {
            AUTO_CLAIM.remove(player.getId());
            return;
        }
        int max = kingdom.getMaxClaims(chunk.getWorld());
        if (kingdom.getLandLocations().size() >= max) {
            AUTO_CLAIM.remove(player.getId());
            KingdomsLang.COMMAND_CLAIM_MAX_CLAIMS.sendError(event.getPlayer(), "limit", max);
            return;
        }
        Bukkit.getScheduler().runTask(Kingdoms.get(), () -> {
            if (!kingdom.isClaimed(chunk) && (chunk.getLand() == null || !chunk.getLand().isClaimed()))
                kingdom.claim(chunk, player, ClaimLandEvent.Reason.AUTO_CLAIMED);
        });
    }
}
