/*
 * Immutable grouping of a nation, one kingdom and a piece of land, with each part checked for null
 * in the constructor, so the getters never return null.
 */
package org.renvaro.utils;

import java.util.Objects;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.Land;
import org.checkerframework.checker.nullness.qual.NonNull;

public final class NationZone {
    private final @NonNull Nation nation;
    private final @NonNull Kingdom kingdom;
    private final @NonNull Land land;

    public NationZone(@NonNull Nation nation, @NonNull Kingdom kingdom, @NonNull Land land) {
        // requireNonNull throws a NullPointerException with its message right at construction, so
        // an incomplete zone can never be created.
        this.nation = Objects.requireNonNull(nation, "Nation zone nation cannot be null");
        this.kingdom = Objects.requireNonNull(kingdom, "Nation zone kingdom cannot be null");
        this.land = Objects.requireNonNull(land, "Nation zone nation land be null");
    }

    public final @NonNull Land getLand() {
        return land;
    }

    public final @NonNull Kingdom getKingdom() {
        return kingdom;
    }

    public final @NonNull Nation getNation() {
        return nation;
    }
}
