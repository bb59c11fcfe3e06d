/*
 * Logs a player claiming a set of chunk locations, with the player and lands held by
 * LogKingdomLand. PROVIDER pairs the KINGDOM_CLAIM namespace with a factory that returns a blank
 * instance through the no-argument constructor, and getProvider hands back that one shared
 * provider.
 */
package org.renvaro.constants.group.model.logs.lands;

import java.util.Set;
import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.namespace.Namespace;

public class LogKingdomClaim extends LogKingdomLand {
    /**
     * Leaves the inherited player and lands unset; in this class only PROVIDER.construct calls it.
     */
    protected LogKingdomClaim() {
    }

    public LogKingdomClaim(UUID player, Set<SimpleChunkLocation> affectedLands) {
        super(player, affectedLands);
    }

    static final Namespace namespace = Namespace.kingdoms("KINGDOM_CLAIM");

    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {
        @Override
        public final AuditLog construct() {
            return new LogKingdomClaim();
        }

        @Override
        public final Namespace getNamespace() {
            return namespace;
        }
    };

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }
}
