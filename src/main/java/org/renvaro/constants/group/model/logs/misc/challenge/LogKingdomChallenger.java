/*
 * The entry a challenging kingdom keeps. It mirrors LogKingdomChallenged and is told apart from it
 * only by its KINGDOM_CHALLENGER namespace and provider, with all fields inherited from
 * LogKingdomChallenge.
 */
package org.renvaro.constants.group.model.logs.misc.challenge;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * Kept by a kingdom that challenged another kingdom; the player is the one who challenged.
 */
public class LogKingdomChallenger extends LogKingdomChallenge {
    /**
     * Package-private like its counterpart; the registry reaches it only through PROVIDER's
     * getNamespace.
     */
    static final Namespace namespace = Namespace.kingdoms("KINGDOM_CHALLENGER");

    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {
        @Override
        public final AuditLog construct() {
            return new LogKingdomChallenger();
        }

        @Override
        public final Namespace getNamespace() {
            return namespace;
        }
    };

    protected LogKingdomChallenger() {
    }

    /**
     * @param other the challenged kingdom
     */
    public LogKingdomChallenger(Kingdom other, KingdomPlayer player, Long startTime) {
        super(other, player, startTime);
    }

    /**
     * Saving this entry tags it with this provider's namespace, so it reloads as a challenger
     * entry.
     */
    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }
}
