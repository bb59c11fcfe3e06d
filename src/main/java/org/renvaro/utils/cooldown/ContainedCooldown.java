/*
 * Tracks a cooldown per key, each carrying a value, as ValuedCooldownContainer records of duration
 * and start time in milliseconds. Expired entries are dropped lazily: getTimeLeft removes a key
 * once its time has run out, and add and isInCooldown both go through it.
 */
package org.renvaro.utils.cooldown;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ContainedCooldown<T, C> {
    private final Map<T, ValuedCooldownContainer<C>> entries;

    public ContainedCooldown() {
        this(new HashMap<>());
    }

    public ContainedCooldown(Map<T, ValuedCooldownContainer<C>> entries) {
        this.entries = entries;
    }

    public boolean add(T key, long duration, C value) {
        return add(key, duration, value, TimeUnit.MILLISECONDS);
    }

    public boolean add(T key, long duration, C value, TimeUnit unit) {
        // A running cooldown is never overwritten; an expired one is removed by this check and
        // then replaced.
        if (isInCooldown(key)) return false;

        entries.put(key, new ValuedCooldownContainer<>(unit.toMillis(duration), System.currentTimeMillis(), value));
        return true;
    }

    public boolean isInCooldown(T key) {
        if (getTimeLeft(key) != 0) return true;

        return false;
    }

    public C stop(T key) {
        ValuedCooldownContainer<C> removed = entries.remove(key);
        if (removed == null) return null;

        return removed.value;
    }

    public C get(T key) {
        ValuedCooldownContainer<C> found = entries.get(key);
        if (found == null) return null;

        return found.value;
    }

    public long getTimeLeft(T key) {
        CooldownContainer container = this.entries.get(key);
        if (container == null) return 0;

        final long now = System.currentTimeMillis();
        // Example: time 5000, start 1000. At now 3000 the result is 5000 - 2000 = 3000. At now
        // 7000 the elapsed 6000 reaches 5000, so the entry is removed and 0 is returned.
        if (now - container.start >= container.time) {
            stop(key);
            return 0;
        }

        return container.time - (now - container.start);
    }
}
