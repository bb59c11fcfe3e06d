/*
 * Registers the player data store under the name "players", keyed by player UUID. The database
 * sits on the players table named in the config and uses the player data handler. Automatic saving
 * starts for the plugin instance right after the superclass constructor has run.
 */
package org.renvaro.data.managers;

import java.util.UUID;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.DataManager;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.data.handlers.DataHandlerKingdomPlayer;
import org.renvaro.main.Kingdoms;

public class KingdomPlayerManager extends DataManager<UUID, KingdomPlayer> {

    public KingdomPlayerManager(KingdomsDataCenter center) {
        super("players", center.constructDatabase(
               KingdomsConfig.DATABASE_TABLES_PLAYERS.getString(), "players", new DataHandlerKingdomPlayer()));
        autoSave(Kingdoms.get());
    }
}
