package org.renvaro.data.managers;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.data.DataManager;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.data.handlers.DataHandlerLand;
import org.renvaro.main.Kingdoms;

/**
 * Loads and stores lands keyed by chunk, in the table named by the lands table config option.
 */
public final class LandManager extends DataManager<SimpleChunkLocation, Land> {
    public LandManager(KingdomsDataCenter center) {
        super("lands", center.constructDatabase(KingdomsConfig.DATABASE_TABLES_LANDS.getString(), "lands", new DataHandlerLand()));
        autoSave(Kingdoms.get());
    }
}
