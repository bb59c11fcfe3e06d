package org.renvaro.utils.cooldown;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Cooldowns keyed by two keys, e.g. a kingdom and one of its upgrades. The inner maps come from
 * the given factory (an EnumMap for enum keys).
 */
public class BiCooldown<A, B> {
    private final Map<A, Map<B, CooldownContainer>> entries = new HashMap<>();
    private final Supplier<Map<B, ?>> innerMapFactory;

    public BiCooldown(Supplier<Map<B, ?>> innerMapFactory) {
        this.innerMapFactory = innerMapFactory;
    }

    @SuppressWarnings("unchecked")
    public synchronized void add(A first, B second, long duration, TimeUnit unit) {
        entries.computeIfAbsent(first, k -> (Map<B, CooldownContainer>) innerMapFactory.get())
                .put(second, new CooldownContainer(unit.toMillis(duration), System.currentTimeMillis()));
    }

    /**
     * An expired entry is removed, and so is an inner map it leaves empty.
     */
    public synchronized boolean isInCooldown(A first, B second) {
        Map<B, CooldownContainer> inner = entries.get(first);
        if (inner == null) return false;
        CooldownContainer container = inner.get(second);
        if (container == null) return false;
        if (container.getTimeLeft(System.currentTimeMillis()) != 0) return true;

        inner.remove(second);
        if (inner.isEmpty()) entries.remove(first);
        return false;
    }
}
