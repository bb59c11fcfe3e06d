/*
 * Logs a player unclaiming a set of chunk locations; the player and the affected lands are stored
 * by LogKingdomLand. The static PROVIDER ties the KINGDOM_UNCLAIM namespace to a factory that
 * builds an empty instance, and getProvider returns that single shared provider.
 */
package org.renvaro.constants.group.model.logs.lands;

import java.util.Set;
import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.namespace.Namespace;

public class LogKingdomUnclaim extends LogKingdomLand {
    protected LogKingdomUnclaim() {
    }

    public LogKingdomUnclaim(UUID player, Set<SimpleChunkLocation> affectedLands) {
        super(player, affectedLands);
    }

    /**
     * This class adds no fields of its own, so this namespace is what sets an unclaim entry apart
     * from a claim entry.
     */
    static final Namespace namespace = Namespace.kingdoms("KINGDOM_UNCLAIM");

    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {
        @Override
        public final AuditLog construct() {
            return new LogKingdomUnclaim();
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
