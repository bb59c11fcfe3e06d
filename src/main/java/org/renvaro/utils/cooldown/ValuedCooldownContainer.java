/*
 * Adds to the timing record the value that ContainedCooldown's get and stop return.
 */
package org.renvaro.utils.cooldown;

final class ValuedCooldownContainer<T> extends CooldownContainer {
    protected final T value;

    protected ValuedCooldownContainer(long time, long start, T value) {
        super(time, start);
        this.value = value;
    }
}
