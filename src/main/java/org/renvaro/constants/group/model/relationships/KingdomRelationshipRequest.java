package org.renvaro.constants.group.model.relationships;

import java.util.UUID;

/**
 * A pending request for a relation, kept by the group that received it under the sender group's id.
 */
public class KingdomRelationshipRequest {
    private final KingdomRelation relation;
    private final UUID sender;
    private final long expiration;

    /**
     * @param sender     the player who sent it, or null if the server did
     * @param expiration the time in milliseconds after which the request no longer counts
     */
    public KingdomRelationshipRequest(KingdomRelation relation, UUID sender, long expiration) {
        this.relation = relation;
        this.sender = sender;
        this.expiration = expiration;
    }

    public KingdomRelation getRelation() {
        return relation;
    }

    public UUID getSender() {
        return sender;
    }

    public long getExpiration() {
        return expiration;
    }

    public boolean hasExpired() {
        return System.currentTimeMillis() > expiration;
    }
}
