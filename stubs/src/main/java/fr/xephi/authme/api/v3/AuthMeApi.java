// Stands in for the AuthMe plug-in's API (fr.xephi.authme.api.v3.AuthMeApi): who has logged in, kept in memory.
package fr.xephi.authme.api.v3;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class AuthMeApi {
    private static final AuthMeApi INSTANCE = new AuthMeApi();
    private final Set<UUID> authenticated = ConcurrentHashMap.newKeySet();

    private AuthMeApi() {
    }

    public static AuthMeApi getInstance() {
        return INSTANCE;
    }

    public boolean isAuthenticated(Player player) {
        return authenticated.contains(player.getUniqueId());
    }

    /**
     * Only records the id; AuthMe's forceLogin runs its full login process.
     */
    public void forceLogin(Player player) {
        authenticated.add(player.getUniqueId());
    }

    public void forceLogout(Player player) {
        authenticated.remove(player.getUniqueId());
    }
}
