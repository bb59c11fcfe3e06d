// Stands in for the MythicMobs plug-in's entry point (io.lumine.xikage.mythicmobs.MythicMobs): the members the plug-in calls.
package io.lumine.xikage.mythicmobs;

import io.lumine.xikage.mythicmobs.api.bukkit.BukkitAPIHelper;

public final class MythicMobs {
    private static final MythicMobs INSTANCE = new MythicMobs();
    private final BukkitAPIHelper apiHelper = new BukkitAPIHelper();

    private MythicMobs() {
    }

    public static MythicMobs inst() {
        return INSTANCE;
    }

    public BukkitAPIHelper getAPIHelper() {
        return apiHelper;
    }
}
