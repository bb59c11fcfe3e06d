/*
 * Marks a cancellable event as cancelled before dispatching it, so every listener receives it
 * already cancelled.
 */
package org.renvaro.utils;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Handy utility for event operations.
 *
 */
public final class EventUtil {
    public static <T extends Event & Cancellable> void cancelAndCall(T event) {
        event.setCancelled(true);
        Bukkit.getPluginManager().callEvent(event);
    }
}
