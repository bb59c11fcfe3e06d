package org.renvaro.data;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.renvaro.data.database.KingdomsDatabase;
import org.renvaro.data.database.file.JsonFileDatabase;
import org.renvaro.data.database.sql.DatabaseProperties;
import org.renvaro.data.database.sql.DatabaseType;
import org.renvaro.data.database.sql.SQLConnectionProvider;
import org.renvaro.data.database.sql.SQLDatabase;
import org.renvaro.data.handlers.KeyedDataHandler;
import org.renvaro.data.managers.KingdomManager;
import org.renvaro.data.managers.KingdomPlayerManager;
import org.renvaro.data.managers.LandManager;
import org.renvaro.data.managers.MessageTransferAgent;
import org.renvaro.data.managers.NationManager;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;

/**
 * Builds and holds the data managers and the database they share: JSON files under DATA_FOLDER by
 * default, or the SQL database the configuration names.
 */
public final class KingdomsDataCenter {
    public static final Path DATA_FOLDER = Kingdoms.getFolder().resolve("data");

    private static KingdomsDataCenter instance;

    private final DatabaseType databaseType;
    private final SQLConnectionProvider connectionProvider;
    private final KingdomManager kingdomManager;
    private final NationManager nationManager;
    private final KingdomPlayerManager kingdomPlayerManager;
    private final LandManager landManager;
    private final MessageTransferAgent messageTransferAgent;

    private KingdomsDataCenter() {
        instance = this;
        String method = DatabaseProperties.option("method", "json");
        DatabaseType type = DatabaseType.fromName(method);
        if (type == null && !method.equalsIgnoreCase("json") || type != null && !type.isSQL()) {
            KLogger.error("Database method " + method + " is not supported, using JSON files instead");
            type = null;
        }
        this.databaseType = type;
        this.connectionProvider = type == null ? null : new SQLConnectionProvider(type, DatabaseProperties.defaults(type));
        KLogger.info("Using " + (type == null ? "JSON files" : type.toString()) + " to store data");

        this.kingdomManager = new KingdomManager(this);
        this.nationManager = new NationManager(this);
        this.kingdomPlayerManager = new KingdomPlayerManager(this);
        this.landManager = new LandManager(this);
        this.messageTransferAgent = new MessageTransferAgent(this);
    }

    /**
     * Builds the data center and loads the stored data. Called once at start, after the
     * configuration, the languages and the structure and turret registries.
     */
    public static KingdomsDataCenter start() {
        KingdomsDataCenter center = new KingdomsDataCenter();
        try {
            for (DataManager<?, ?> manager : center.getManagers()) manager.loadAll();
        } catch (RuntimeException ex) {
            center.closeAll(false);
            throw ex;
        }
        return center;
    }

    public static KingdomsDataCenter get() {
        return instance;
    }

    private List<DataManager<?, ?>> getManagers() {
        // Kingdoms first: lands and players refer to them.
        return Arrays.asList(kingdomManager, nationManager, kingdomPlayerManager, landManager, messageTransferAgent);
    }

    public <ID, T> KingdomsDatabase<ID, T> constructDatabase(String tableName, String name, KeyedDataHandler<ID, T> handler) {
        if (connectionProvider != null) return new SQLDatabase<>(name, connectionProvider, handler);
        return new JsonFileDatabase<>(name, DATA_FOLDER.resolve(tableName), handler);
    }

    /**
     * @return the SQL database in use, or null when the data is kept in JSON files.
     */
    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    public KingdomManager getKingdomManager() {
        return kingdomManager;
    }

    public NationManager getNationManager() {
        return nationManager;
    }

    public KingdomPlayerManager getKingdomPlayerManager() {
        return kingdomPlayerManager;
    }

    public LandManager getLandManager() {
        return landManager;
    }

    public MessageTransferAgent getMessageTransferAgent() {
        return messageTransferAgent;
    }

    /**
     * Saves every loaded object of every manager.
     */
    public void saveAll() {
        for (DataManager<?, ?> manager : getManagers()) manager.saveAll();
    }

    /**
     * Saves everything and closes the databases. Called once when the plug-in is disabled.
     */
    public void stop() {
        closeAll(true);
    }

    private void closeAll(boolean save) {
        for (DataManager<?, ?> manager : getManagers()) {
            try {
                manager.close(save);
            } catch (RuntimeException ex) {
                KLogger.error("Could not save " + manager.getName() + ": " + ex);
            }
        }
        if (connectionProvider != null) connectionProvider.close();
    }
}
