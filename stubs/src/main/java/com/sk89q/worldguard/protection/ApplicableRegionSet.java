// Stands in for WorldGuard's com.sk89q.worldguard.protection.ApplicableRegionSet.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;
import java.util.Set;

public class ApplicableRegionSet {
    private final List<ProtectedRegion> regions;

    public ApplicableRegionSet(List<ProtectedRegion> regions) {
        this.regions = List.copyOf(regions);
    }

    public int size() {
        return regions.size();
    }

    public Set<ProtectedRegion> getRegions() {
        return Set.copyOf(regions);
    }
}
