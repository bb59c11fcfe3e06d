package org.renvaro.data.managers;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.data.DataManager;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.data.handlers.DataHandlerLand;
import org.renvaro.events.lands.AsyncBatchLandLoadEvent;
import org.renvaro.main.Kingdoms;

/**
 * Loads and stores lands keyed by chunk, in the table named by the lands table config option.
 */
public final class LandManager extends DataManager<SimpleChunkLocation, Land> {
    public LandManager(KingdomsDataCenter center) {
        super("lands", center.constructDatabase(KingdomsConfig.DATABASE_TABLES_LANDS.getString(), "lands", new DataHandlerLand()));
        autoSave(Kingdoms.get());
    }

    /**
     * Loads every stored land, then tells the listeners off the main thread (on a later tick, once
     * they are registered).
     */
    @Override
    public void loadAll() {
        super.loadAll();
        Collection<Land> lands = new ArrayList<>(getLoadedData());
        Kingdoms.taskScheduler().runFuture(() -> Bukkit.getPluginManager().callEvent(new AsyncBatchLandLoadEvent(lands)));
    }

    /**
     * Unclaimed lands that hold nothing are dropped before the rest is saved.
     */
    @Override
    public synchronized void saveAll() {
        for (Land land : new ArrayList<>(getLoadedData())) {
            if (!land.isClaimed() && land.getStructures().isEmpty() && land.getTurrets().isEmpty() && land.getProtectedBlocks().isEmpty())
                delete(land.getLocation());
        }
        super.saveAll();
    }
}
