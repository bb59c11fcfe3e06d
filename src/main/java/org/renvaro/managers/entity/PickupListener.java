package org.renvaro.managers.entity;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;

final class PickupListener implements Listener {
    /**
     * This lives in its own class so the event class is only loaded when it exists. It stops
     * kingdom mobs picking up items, at LOWEST so that other listeners see the pickup cancelled.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    private static void onPickup(EntityPickupItemEvent event) {
        KingdomEntityManager.cancelIfKingdomEntity(event);
    }
}
