// Stands in for WorldEdit's com.sk89q.worldedit.bukkit.BukkitAdapter: the members the plug-in calls.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        String name = world.getName();
        return () -> name;
    }
}
