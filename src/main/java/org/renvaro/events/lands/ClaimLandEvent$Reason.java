package org.renvaro.events.lands;

/**
 * Set once in the constructor; listeners can read it but not replace it.
 */
public enum ClaimLandEvent$Reason {
        CLAIMED,
        AUTO_CLAIMED,
        CLIPBOARD,
        INITIAL_KINGDOM_CLAIMS,
        INVASION,
        ADMIN,
        CUSTOM,
    }
