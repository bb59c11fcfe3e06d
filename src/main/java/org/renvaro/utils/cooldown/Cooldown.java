package org.renvaro.utils.cooldown;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Per-key cooldowns. Unlike ContainedCooldown and NestedCooldown, add answers true when the key
 * was already cooling down (a repeat within the time, e.g. a confirmation) and false when it has
 * just started the cooldown. Expired entries are dropped when looked at.
 */
public class Cooldown<K> {
    private final Map<K, CooldownContainer> entries = new ConcurrentHashMap<>();

    public Cooldown() {
    }

    public boolean add(K key, long millis) {
        return add(key, millis, TimeUnit.MILLISECONDS);
    }

    /**
     * A running cooldown is left as it is and true is returned; otherwise a new one starts and
     * false is returned.
     */
    public boolean add(K key, long duration, TimeUnit unit) {
        if (isInCooldown(key)) return true;
        entries.put(key, new CooldownContainer(unit.toMillis(duration), System.currentTimeMillis()));
        return false;
    }

    public boolean isInCooldown(K key) {
        return getTimeLeft(key) != 0;
    }

    public void stop(K key) {
        entries.remove(key);
    }

    /**
     * Milliseconds left, 0 when the key has no running cooldown.
     */
    public long getTimeLeft(K key) {
        CooldownContainer container = entries.get(key);
        if (container == null) return 0;
        long left = container.getTimeLeft(System.currentTimeMillis());
        if (left == 0) entries.remove(key, container);
        return left;
    }
}
