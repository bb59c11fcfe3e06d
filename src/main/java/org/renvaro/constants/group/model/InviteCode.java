package org.renvaro.constants.group.model;

import java.util.Set;
import java.util.UUID;

/**
 * A code that lets players join a kingdom without a personal invite.
 */
public class InviteCode {
    private final String code;
    private final long createdAt;
    private final long expiration;
    private final UUID createdBy;
    private final Set<UUID> usedBy;
    private final int uses;

    /**
     * @param expiration the time in milliseconds the code stops working, or 0 for never
     * @param uses       how many players may use it, or 0 for any number
     */
    public InviteCode(String code, long createdAt, long expiration, UUID createdBy, Set<UUID> usedBy, int uses) {
        this.code = code;
        this.createdAt = createdAt;
        this.expiration = expiration;
        this.createdBy = createdBy;
        this.usedBy = usedBy;
        this.uses = uses;
    }

    /**
     * True once the expiration time has passed or every use has been taken.
     */
    public boolean hasExpired() {
        if (expiration != 0 && System.currentTimeMillis() >= expiration) return true;
        return uses > 0 && usedBy.size() >= uses;
    }

    public String getCode() {
        return code;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getExpiration() {
        return expiration;
    }

    public UUID getCreatedBy() {
        return createdBy;
    }

    /**
     * The players who joined with this code (mutable).
     */
    public Set<UUID> getUsedBy() {
        return usedBy;
    }

    public int getUses() {
        return uses;
    }
}
