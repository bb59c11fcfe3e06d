package org.renvaro.events.members;

/**
 * Why a member leaves a kingdom or a kingdom leaves a nation.
 */
public enum LeaveReason {
    /** Removed by a member with the permission. */
    KICKED,
    /** Left by choice. */
    LEFT,
    /** Could not pay the tax. */
    TAX
}
