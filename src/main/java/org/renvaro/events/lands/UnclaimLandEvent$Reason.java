package org.renvaro.events.lands;

/**
 * OVERCLAIM appears only here, and INITIAL_KINGDOM_CLAIMS has no unclaim counterpart.
 */
public enum UnclaimLandEvent$Reason {
        UNCLAIMED,
        AUTO_UNCLAIMED,
        CLIPBOARD,
        INVASION,
        ADMIN,
        OVERCLAIM,
        CUSTOM,
    }
