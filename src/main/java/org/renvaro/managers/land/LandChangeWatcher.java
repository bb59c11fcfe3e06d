/*
 * Reacts to a player crossing into another chunk by running all follow-up work in one asynchronous
 * task. In order, it runs the enemy-entry alert, guard spawning, auto-unclaim then auto-claim, and
 * the chat and scoreboard maps. It then shows land indicators and entry messages, and finally lets
 * the fly manager react. Cancelled events are skipped, and the event object is read inside the
 * task after the handler has returned.
 */
package org.renvaro.managers.land;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.lands.LandChangeEvent;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.FlyManager;
import org.renvaro.managers.land.claiming.AutoClaimManager;
import org.renvaro.managers.land.indicator.LandVisualizer;
import org.renvaro.managers.land.protection.KingdomGuardManager;
import org.renvaro.managers.land.protection.MiscUpgradeManager;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.debugging.KingdomsDebug;

public final class LandChangeWatcher implements Listener {
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onLandChange(LandChangeEvent event) {
        // Everything in this lambda runs off the main thread; only the scoreboard display is
        // handed back to the main thread with runTask.
        Bukkit.getScheduler().runTaskAsynchronously(Kingdoms.get(), () -> {
            Player player = event.getPlayer();
            if (KingdomsConfig.DISABLED_WORLDS.isInDisabledWorld(player, null)) return;

            KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
            // kingdom is null for a player outside any kingdom, and it is passed that way to the
            // managers below.
            Kingdom kingdom = kp.getKingdom();

            MiscUpgradeManager.onEnemyEnterAlert(event);
            KingdomGuardManager.onGuardSpawn(event);
            AutoClaimManager.autoUnclaim(event, kingdom, kp);
            AutoClaimManager.autoClaim(event, kingdom, kp);

            // When auto map and the scoreboard map are both on, the map is built twice. The chat
            // copy is shown from the async task, and the scoreboard copy is scheduled on the main
            // thread.
            if (kp.isAutoMap()) {
                KingdomsMap map = kp.buildMap();
                map.display();
            }
            if (KingdomsMap.isUsingScoreboard(player)) {
                KingdomsMap map = kp.buildMap();
                Bukkit.getScheduler().runTask(Kingdoms.get(), map::displayAsScoreboard);
            }

            Kingdom pKingdom = kingdom;
            // Indicators need either a kingdom or kingdomless indicators enabled, and are
            // suppressed when the option to ignore WorldGuard regions is on and the destination
            // chunk is inside a region. For example, a kingdomless player with kingdomless
            // indicators disabled gets no markers or messages.
            if ((pKingdom != null || KingdomsConfig.Claims.INDICATOR_KINGDOMLESS_ENABLED.getManager().getBoolean()) &&
                    !(KingdomsConfig.Claims.INDICATOR_IGNORE_WORLDGUARD_REGIONS.getManager().getBoolean() &&
                            ServiceHandler.isInRegion(event.getToChunk()))
            ) {
                LandChangeEvent e = event;
                KingdomPlayer playerData = kp;

                Kingdom fromKingdom = e.getFromLand() == null ? null : e.getFromLand().getKingdom();
                Kingdom toKingdom = e.getToLand() == null ? null : e.getToLand().getKingdom();
                // Both relation strings are worked out against the player's own kingdom, so moving
                // between two lands of the same enemy kingdom yields equal types.
                String fromType = LandVisualizer.getRelationOf(e.getFromChunk(), fromKingdom, pKingdom);
                String toType = LandVisualizer.getRelationOf(e.getToChunk(), toKingdom, pKingdom);

                LandVisualizer visualizer = new LandVisualizer()
                        .forPlayer(player, playerData)
                        .forLand(e.getToLand(), e.getToChunk().toChunk());
                // Markers are shown on every qualifying move, while the messages below are gated
                // separately.
                if (playerData.isUsingMarkers()) visualizer.displayIndicators();

                // Messages are sent when the owning kingdom changes, when the relation type
                // changes, or when the config allows same-type messages for the destination
                // relation. For example, between two chunks of one enemy kingdom, only that
                // relation's option can trigger them.
                if (!Objects.equals(fromKingdom, toKingdom) ||
                        KingdomsConfig.Claims.INDICATOR_SEND_MESSAGES_FOR_SAME_LAND_TYPE.getManager().withOption("relation", toType).getBoolean() ||
                        !fromType.equals(toType)
                ) {
                    KLogger.debug(KingdomsDebug.LAND$VISUALIZERS, () -> fromType + " -> " + toType);
                    visualizer.displayMessages();
                }
            }

            // The fly check runs whether or not indicators were shown, but after the
            // disabled-world return.
            if (KingdomsConfig.KINGDOM_FLY_ENABLED.getBoolean()) FlyManager.onFlyLandChange(event);
        });
    }
}
