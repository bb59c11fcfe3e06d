/*
 * The entry a challenged kingdom keeps. It differs from LogKingdomChallenger only in its
 * KINGDOM_CHALLENGED namespace and provider; the fields and storage come from LogKingdomChallenge.
 */
package org.renvaro.constants.group.model.logs.misc.challenge;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * Kept by a kingdom that another kingdom challenged; the player is the challenger.
 */
public class LogKingdomChallenged extends LogKingdomChallenge {
    /**
     * Package-private; code outside the package reaches this namespace through PROVIDER.
     */
    static final Namespace namespace = Namespace.kingdoms("KINGDOM_CHALLENGED");

    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {
        @Override
        public final AuditLog construct() {
            return new LogKingdomChallenged();
        }

        @Override
        public final Namespace getNamespace() {
            return namespace;
        }
    };

    protected LogKingdomChallenged() {
    }

    /**
     * @param other the challenging kingdom
     */
    public LogKingdomChallenged(Kingdom other, KingdomPlayer player, Long startTime) {
        super(other, player, startTime);
    }

    /**
     * Returns the same PROVIDER the registry holds, so the stored type and the lookup key cannot
     * drift apart.
     */
    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }
}
