package org.renvaro.managers;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.renvaro.main.Kingdoms;

/**
 * The players seated on chairs ({@link org.renvaro.utils.Chair}). A player stands up when the
 * seat loses its passenger (sneaking), when leaving the server or through {@link #standUp(Player)}:
 * the seat is removed and the session's stand-up action runs.
 */
public final class ChairManager implements Listener {
    private static final Map<UUID, ChairSession<?>> SESSIONS = new ConcurrentHashMap<>();

    /**
     * Registers the quit listener and checks the seats every 10 ticks.
     */
    public static void init() {
        Bukkit.getPluginManager().registerEvents(new ChairManager(), Kingdoms.get());
        Bukkit.getScheduler().runTaskTimer(Kingdoms.get(), () -> {
            for (Iterator<Map.Entry<UUID, ChairSession<?>>> it = SESSIONS.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<UUID, ChairSession<?>> entry = it.next();
                Entity seat = entry.getValue().getSeat();
                if (!seat.isValid() || seat.getPassengers().isEmpty()) {
                    it.remove();
                    close(entry.getValue());
                }
            }
        }, 10L, 10L);
    }

    public static void sit(Player player, ChairSession<?> session) {
        ChairSession<?> previous = SESSIONS.put(player.getUniqueId(), session);
        if (previous != null && previous != session) close(previous);
    }

    public static void standUp(Player player) {
        ChairSession<?> session = SESSIONS.remove(player.getUniqueId());
        if (session == null) return;
        session.getSeat().eject();
        close(session);
    }

    private static void close(ChairSession<?> session) {
        session.getSeat().remove();
        session.getOnStandUp().run();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        standUp(event.getPlayer());
    }
}
