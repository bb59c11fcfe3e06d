package org.renvaro.utils.cooldown;

/**
 * A running cooldown: its length and the moment it started, both in milliseconds.
 */
public class CooldownContainer {
    protected final long time;
    protected final long start;

    CooldownContainer(long time, long start) {
        this.time = time;
        this.start = start;
    }

    public long getTime() {
        return time;
    }

    public long getStart() {
        return start;
    }

    /**
     * Milliseconds left at the given moment, 0 once the time has run out.
     */
    long getTimeLeft(long now) {
        long passed = now - start;
        return passed >= time ? 0 : time - passed;
    }
}
