/*
 * Only sweet berry bush harvests are examined, at HIGHEST priority, and harvests that are already
 * cancelled are ignored. Disabled worlds, admins, holders of the land-interact plugin permission
 * and unclaimed chunks pass straight through. Otherwise the player's kingdom must have the USE
 * relation attribute toward the land's kingdom, and a kingdom member must also hold the USE
 * kingdom permission. Either failure sends its own message and cancels the harvest.
 */
package org.renvaro.managers.land;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerHarvestBlockEvent;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.KingdomsPluginPermission;

// Prevents harvesting sweet berry bushes in claimed lands without the use permission.
final class SweetBerryProtection implements Listener {
    SweetBerryProtection() {
    }
    
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    private static void onBerryHarvest(PlayerHarvestBlockEvent event) {
        // The block type is checked first, so every other harvested block leaves before any player
        // or land lookup.
        if (event.getHarvestedBlock().getType() != Material.SWEET_BERRY_BUSH) return;

        Player player = event.getPlayer();
        if (KingdomsConfig.DISABLED_WORLDS.isInDisabledWorld(player)) return;

        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);

        if (kp.isAdmin() || KingdomsPluginPermission.LAND_INTERACT.hasPermission(player)) return;
        Block block = event.getHarvestedBlock();
        SimpleChunkLocation chunk = SimpleChunkLocation.of(block);
        Land land = chunk.getLand();
        if (land == null) return;

        Kingdom playerKingdom = kp.getKingdom();
        if (StandardRelationAttribute.USE.hasAttribute(playerKingdom, land.getKingdom())) {
            // A player with no kingdom who passes the relation check is let through without any
            // kingdom permission check.
            if (playerKingdom == null || kp.hasPermission(StandardKingdomPermission.USE)) return;
            StandardKingdomPermission.USE.sendDeniedMessage(player);
        } else KingdomsLang.OTHER_KINGDOMS_USE.sendMessage(player);
        // Reached from both denial branches; every allowed case has already returned.
        event.setCancelled(true);
    }
}
