package org.renvaro.constants.group.model;

import java.util.Objects;
import java.util.UUID;

/**
 * A pending request or invite sent by a player at a given time, valid until its expiration.
 */
public class KingdomRequest {
    private final UUID sender;
    private final long timestamp;
    private final long expiration;

    /**
     * @param expiration the time in milliseconds the request stops counting, or 0 for never
     */
    public KingdomRequest(UUID sender, long timestamp, long expiration) {
        this.sender = sender;
        this.timestamp = timestamp;
        this.expiration = expiration;
    }

    public UUID getSender() {
        return sender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getExpiration() {
        return expiration;
    }

    public boolean hasExpired() {
        return expiration != 0 && System.currentTimeMillis() >= expiration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        KingdomRequest other = (KingdomRequest) o;
        return timestamp == other.timestamp && expiration == other.expiration && Objects.equals(sender, other.sender);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sender, timestamp, expiration);
    }
}
