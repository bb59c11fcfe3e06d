package org.renvaro.data.database.sql;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.utils.config.ConfigPath;

/**
 * Where and as whom to connect to a database, as the configuration gives it.
 */
public final class DatabaseProperties {
    public final String address;
    public final String user;
    public final String password;
    public final String databaseName;
    private final int port;

    public DatabaseProperties(String address, int port, String user, String password, String databaseName) {
        this.address = address;
        this.port = port;
        this.user = user;
        this.password = password;
        this.databaseName = databaseName;
    }

    public int getPort() {
        return port;
    }

    /**
     * The configured connection settings; an address without ":port" uses the type's default port.
     */
    public static DatabaseProperties defaults(DatabaseType type) {
        String address = option("address", "localhost");
        int port = type.getDefaultPort();
        int colon = address.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(address.substring(colon + 1).trim());
            address = address.substring(0, colon);
        }
        return new DatabaseProperties(address.trim(), port,
                option("username", "root"),
                option("password", ""),
                option("database", "kingdoms"));
    }

    /**
     * The value of "database.KEY" in config.yml, or the fallback when it is not set.
     */
    public static String option(String key, String fallback) {
        String value = new KeyedYamlConfigAccessor(KingdomsConfig.MAIN, new ConfigPath("database", key)).getString();
        return value == null ? fallback : value;
    }
}
