// Stands in for WorldGuard's com.sk89q.worldguard.protection.managers.RegionManager: the regions of one world.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();

    public void addRegion(ProtectedRegion region) {
        // Ids are used as given, so case matters here, unlike WorldGuard, where region ids ignore
        // case.
        regions.put(region.getId(), region);
    }

    public void removeRegion(String id) {
        regions.remove(id);
    }

    /** The regions that overlap the given one. */
    public ApplicableRegionSet getApplicableRegions(ProtectedRegion area) {
        List<ProtectedRegion> found = new ArrayList<>();
        for (ProtectedRegion region : regions.values()) if (region.intersects(area)) found.add(region);
        return new ApplicableRegionSet(found);
    }
}
