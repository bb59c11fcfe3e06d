/*
 * Abstract base with a recursive type parameter whose self() returns this.
 */
package org.renvaro.constants;

public abstract class Self<SELF extends Self<SELF>> {
    protected final Self<SELF> self() {
        return this;
    }
}
