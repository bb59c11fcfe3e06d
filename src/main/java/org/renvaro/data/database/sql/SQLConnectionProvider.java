/*
 * Holds one lazily opened JDBC connection to the configured SQL database, made through a driver
 * instance built from the type's driver class name. getConnection reopens the connection whenever
 * it is missing or fails a validity check. Every method that touches the connection synchronizes
 * on the provider, and SQLDatabase locks the same object while its statements run. The constructor
 * makes the versions table. createTable adds each data table and records DATA_VERSION for it.
 */
package org.renvaro.data.database.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Pattern;

import org.renvaro.main.KLogger;

/**
 * One JDBC connection to the configured database, reopened when it was lost. Every table is named
 * TABLE_PREFIX + '_' + name.
 */
public final class SQLConnectionProvider {
    /**
     * Read once when the class is initialized; an invalid prefix throws there, so the class fails
     * to initialize.
     */
    public static final String TABLE_PREFIX = tablePrefix();
    /**
     * Version of the stored record format, written to the versions table for each data table.
     */
    public static final int DATA_VERSION = 1;

    private final DatabaseType type;
    private final DatabaseProperties properties;
    private final Driver driver;
    /**
     * Null until first use and again after close.
     */
    private Connection connection;

    private static String tablePrefix() {
        String prefix = DatabaseProperties.option("table-prefix", "kingdoms");
        // Table names cannot be passed as parameters, so only plain names are accepted.
        if (!Pattern.matches("[A-Za-z0-9_]+", prefix))
            throw new IllegalArgumentException("Invalid database table prefix: " + prefix);
        return prefix;
    }

    public SQLConnectionProvider(DatabaseType type, DatabaseProperties properties) {
        // MongoDB has no driver class, so it is rejected here.
        if (!type.isSQL()) throw new IllegalArgumentException("Not an SQL database: " + type);
        this.type = type;
        this.properties = properties;
        try {
            // Instantiated directly: the plug-in's class loader is not one DriverManager searches.
            this.driver = (Driver) Class.forName(type.getDriverClass()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("JDBC driver for " + type + " not found: " + type.getDriverClass(), ex);
        }
        // This connects during construction, so a wrong address or wrong credentials surface here
        // as an IllegalStateException from createTable.
        createTable("versions", "name VARCHAR(64) NOT NULL PRIMARY KEY, version INT NOT NULL");
    }

    public DatabaseType getType() {
        return type;
    }

    public static String table(String name) {
        // With the default prefix "kingdoms", the name "versions" gives "kingdoms_versions".
        return TABLE_PREFIX + '_' + name;
    }

    public synchronized Connection getConnection() throws SQLException {
        // isValid waits at most 5 seconds for the check.
        if (connection == null || !connection.isValid(5)) {
            if (connection != null) {
                try {
                    // The old connection is closed quietly because it is being replaced anyway.
                    connection.close();
                } catch (SQLException ignored) {
                }
            }
            Properties info = new Properties();
            info.setProperty("user", properties.user);
            info.setProperty("password", properties.password);
            String url = type.getUrlPrefix() + properties.address + ':' + properties.getPort() + '/' + properties.databaseName;
            connection = driver.connect(url, info);
            // Under the JDBC contract, a driver returns null for a URL it does not handle, so that
            // case is turned into an exception here.
            if (connection == null) throw new SQLException("The " + type + " driver refused " + url);
        }
        return connection;
    }

    /**
     * Creates the table if missing and records the data version for it.
     */
    public synchronized void createTable(String name, String columns) {
        try {
            Connection con = getConnection();
            try (Statement statement = con.createStatement()) {
                // IF NOT EXISTS makes repeated calls harmless; a table that already exists keeps
                // its columns unchanged.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table(name) + " (" + columns + ')');
            }
            // The versions table gets no row for itself.
            if (name.equals("versions")) return;

            // Both forms insert only when the name has no row yet, so the version recorded first
            // for a table is kept.
            String upsert = type == DatabaseType.PostgreSQL ?
                    "INSERT INTO " + table("versions") + " (name, version) VALUES (?, ?) ON CONFLICT (name) DO NOTHING" :
                    "INSERT IGNORE INTO " + table("versions") + " (name, version) VALUES (?, ?)";
            try (PreparedStatement statement = con.prepareStatement(upsert)) {
                statement.setString(1, name);
                statement.setInt(2, DATA_VERSION);
                statement.executeUpdate();
            }
        } catch (SQLException ex) {
            throw new IllegalStateException("Could not create table " + table(name), ex);
        }
    }

    public synchronized void close() {
        if (connection == null) return;
        try {
            connection.close();
        } catch (SQLException ex) {
            KLogger.error("Could not close the " + type + " connection: " + ex);
        }
        // Cleared even when close failed, so the next getConnection opens a fresh connection.
        connection = null;
    }
}
