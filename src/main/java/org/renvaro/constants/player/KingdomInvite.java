package org.renvaro.constants.player;

import java.util.UUID;

import org.renvaro.constants.group.model.KingdomRequest;

/**
 * An invite from a nation to a kingdom, kept by the kingdom under the nation's id.
 */
public class KingdomInvite extends KingdomRequest {
    public KingdomInvite(UUID sender, long timestamp, long expiration) {
        super(sender, timestamp, expiration);
    }
}
