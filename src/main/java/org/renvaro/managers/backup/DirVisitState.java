package org.renvaro.managers.backup;

/**
 * Whether a backup goes into a folder: with all its content, or not at all.
 */
public enum DirVisitState {
    VISIT_ALL,
    DONT_VISIT
}
