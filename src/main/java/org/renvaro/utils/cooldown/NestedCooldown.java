/*
 * Keeps cooldowns under a path of keys in a tree. Each key but the last selects or creates a child
 * NestedCooldown, and the last key maps to a CooldownContainer of duration and start in
 * milliseconds. Child levels keep their parent so that stop can drop levels left empty.
 * getTimeLeft stops expired entries when they are read, so add and isInCooldown treat them as
 * free.
 */
package org.renvaro.utils.cooldown;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class NestedCooldown {
    private final NestedCooldown parent;
    private final HashMap<Object, Object> children = new HashMap<>();

    public NestedCooldown() {
        this.parent = null;
    }

    public NestedCooldown(NestedCooldown parent) {
        this.parent = parent;
    }


    /**
     * Without a unit, the duration is in seconds.
     */
    public boolean add(long duration, Object... keys) {
        return add(duration, TimeUnit.SECONDS, keys);
    }

    public boolean add(long duration, TimeUnit unit, Object... keys) {
        if (isInCooldown(keys)) return false;
        
        int keyIndex = 0;
        NestedCooldown cooldown = this;
        for (Object key : keys) {
            keyIndex++;
            if (keyIndex == keys.length) {
                cooldown.children.put(key, new CooldownContainer(unit.toMillis(duration), System.currentTimeMillis()));
                return true;
            }
            NestedCooldown parentCooldown = cooldown;
            // A separate final copy is needed because the lambda may capture only effectively
            // final locals, and cooldown is reassigned.
            cooldown = (NestedCooldown) parentCooldown.children.computeIfAbsent(key, k -> new NestedCooldown(parentCooldown));
        }
    
        // Reached only with no keys, since the loop returns at the last key.
        throw new AssertionError("Unable to initiate cooldown container with keys: " + Arrays.toString(keys));
    }

    public boolean isInCooldown(Object... keys) {
        if (getTimeLeft(keys) != 0) return true;

        return false;
    }

    public CooldownContainer stop(Object... keys) {
        CooldownContainer container = null;
        
        int keyIndex = 0;
        NestedCooldown cooldown = this;
        for (Object key : keys) {
            keyIndex++;
            if (keyIndex == keys.length) {
                container = (CooldownContainer) cooldown.children.remove(key);
                
                break;
            }
            
            cooldown = (NestedCooldown) cooldown.children.get(key);
            if (cooldown == null) return null;
        }
        
        // Prune parent levels that became empty
        keyIndex--;
        // Example with keys a, b, c: after c is removed, keyIndex is 2. If the level under b is
        // empty, its parent drops b. Then if the level under a is empty, the root drops a. The
        // walk stops at the first non-empty level.
        while (keyIndex > 0) {
            if (!cooldown.children.isEmpty()) return container;

            cooldown = cooldown.parent;
            if (cooldown == null) return container;
            
            cooldown.children.remove(keys[keyIndex - 1]);
            keyIndex--;
        }
        
        // With no keys, the loop and the pruning both do nothing, so this is the only failure
        // signal.
        if (keys.length == 0)
            throw new AssertionError("Unable to find cooldown container with keys: " + Arrays.toString(keys));
        return container;
    }

    public CooldownContainer get(Object... keys) {
        int keyIndex = 0;
        NestedCooldown cooldown = this;
        for (Object key : keys) {
            keyIndex++;
            if (keyIndex == keys.length) {
                return (CooldownContainer) cooldown.children.get(key);
            }

            cooldown = (NestedCooldown) cooldown.children.get(key);
            if (cooldown == null) return null;
        }

        throw new AssertionError("Unable to find cooldown container with keys: " + Arrays.toString(keys));
    }

    public long getTimeLeft(Object... keys) {
        CooldownContainer container = this.get(keys);
        if (container == null) return 0;

        final long now = System.currentTimeMillis();
        // An expired entry is stopped, which also prunes levels left empty.
        if (now - container.start >= container.time) {
            stop(keys);
            return 0;
        }

        return container.time - (now - container.start);
    }
}
