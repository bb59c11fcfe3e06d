// Stands in for the game server's offline player (org.bukkit.OfflinePlayer): a player known by UUID who is not online.
package standin;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import java.util.UUID;

final class StandInOfflinePlayer implements OfflinePlayer {
    private final StandInServer server;
    private final UUID id;

    StandInOfflinePlayer(StandInServer server, UUID id) {
        this.server = server;
        this.id = id;
    }

    /** The name the player last joined with; null if it never joined. */
    @Override
    public String getName() {
        return server.getKnownName(id);
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer p && p.getUniqueId().equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
