package org.renvaro.constants.group.model.relationships;

import java.util.UUID;

/**
 * A pending request for a relation, kept by the group that received it under the sender group's id.
 */
public class KingdomRelationshipRequest {
    private final KingdomRelation relation;
    private final UUID sender;
    private final long sentAt;
    private final long expiration;

    /**
     * A request sent now.
     *
     * @param sender     the player who sent it, or null if the server did
     * @param expiration how long the request counts, in milliseconds; 0 or less for ever
     */
    public KingdomRelationshipRequest(KingdomRelation relation, UUID sender, long expiration) {
        this(relation, sender, System.currentTimeMillis(), expiration);
    }

    /**
     * Rebuilds a stored request.
     */
    public KingdomRelationshipRequest(KingdomRelation relation, UUID sender, long sentAt, long expiration) {
        this.relation = relation;
        this.sender = sender;
        this.sentAt = sentAt;
        this.expiration = expiration;
    }

    public KingdomRelation getRelation() {
        return relation;
    }

    public UUID getSender() {
        return sender;
    }

    public long getSentAt() {
        return sentAt;
    }

    public long getExpiration() {
        return expiration;
    }

    public boolean hasExpired() {
        return expiration > 0 && System.currentTimeMillis() - sentAt > expiration;
    }
}
