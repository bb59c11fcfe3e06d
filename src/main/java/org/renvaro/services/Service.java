package org.renvaro.services;

/**
 * A bridge to another server plug-in, set up once that plug-in is found.
 */
public interface Service {
    /**
     * Hooks into the other plug-in (registers what it needs there).
     */
    void enable();
}
