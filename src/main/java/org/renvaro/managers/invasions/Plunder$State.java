package org.renvaro.managers.invasions;

/**
 * CAPTURING while attackers outnumber defenders, otherwise PROTECTED; selects the bar color and
 * particles.
 */
public enum Plunder$State {
    CAPTURING,
    PROTECTED
}
