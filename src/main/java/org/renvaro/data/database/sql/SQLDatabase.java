/*
 * Stores each record as a row of id and JSON text in the prefixed table named after the store,
 * using the provider's shared connection. Every statement runs while holding the provider's lock,
 * so statements from different stores do not interleave on that connection or race a reconnect.
 * write saves a whole map in one transaction. The table is created in the constructor, with an id
 * column as wide as the handler's SQL properties give.
 */
package org.renvaro.data.database.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.renvaro.data.database.KingdomsDatabase;
import org.renvaro.data.handlers.KeyedDataHandler;

/**
 * A table (id, data) holding one JSON document per record.
 */
public final class SQLDatabase<ID, T> extends KingdomsDatabase<ID, T> {
    private final SQLConnectionProvider provider;
    private final String table;

    public SQLDatabase(String name, SQLConnectionProvider provider, KeyedDataHandler<ID, T> handler) {
        super(name, handler);
        this.provider = provider;
        this.table = SQLConnectionProvider.table(name);
        // PostgreSQL has no LONGTEXT type, and its TEXT is not length-limited.
        String text = provider.getType() == DatabaseType.PostgreSQL ? "TEXT" : "LONGTEXT";
        // With an id length of 36 on MariaDB this gives "id VARCHAR(36) NOT NULL PRIMARY KEY, data
        // LONGTEXT NOT NULL".
        provider.createTable(name, "id VARCHAR(" + handler.getSqlProperties().getIdLength() + ") NOT NULL PRIMARY KEY, data " + text + " NOT NULL");
    }

    @Override
    protected String read(String key) throws SQLException {
        // The lock is held until the result has been read, because getConnection may replace the
        // shared connection.
        synchronized (provider) {
            try (PreparedStatement statement = provider.getConnection().prepareStatement("SELECT data FROM " + table + " WHERE id = ?")) {
                statement.setString(1, key);
                try (ResultSet result = statement.executeQuery()) {
                    // id is the primary key, so there is at most one row; no row reads as null.
                    return result.next() ? result.getString(1) : null;
                }
            }
        }
    }

    @Override
    protected Map<String, String> readAll() throws SQLException {
        Map<String, String> documents = new HashMap<>();
        synchronized (provider) {
            try (PreparedStatement statement = provider.getConnection().prepareStatement("SELECT id, data FROM " + table);
                 ResultSet result = statement.executeQuery()) {
                while (result.next()) documents.put(result.getString(1), result.getString(2));
            }
        }
        return documents;
    }

    @Override
    protected void write(Map<String, String> documents) throws SQLException {
        // Both forms insert a new row, or overwrite the data of an existing id, in one statement.
        String upsert = provider.getType() == DatabaseType.PostgreSQL ?
                "INSERT INTO " + table + " (id, data) VALUES (?, ?) ON CONFLICT (id) DO UPDATE SET data = EXCLUDED.data" :
                "INSERT INTO " + table + " (id, data) VALUES (?, ?) ON DUPLICATE KEY UPDATE data = VALUES(data)";
        synchronized (provider) {
            Connection con = provider.getConnection();
            // Saved so the shared connection goes back to its previous mode for other users.
            boolean autoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            try (PreparedStatement statement = con.prepareStatement(upsert)) {
                for (Map.Entry<String, String> entry : documents.entrySet()) {
                    statement.setString(1, entry.getKey());
                    statement.setString(2, entry.getValue());
                    statement.addBatch();
                }
                // The whole map goes in one batch, and the commit follows only after every row
                // succeeds.
                statement.executeBatch();
                con.commit();
            } catch (SQLException ex) {
                // Any failure undoes the whole batch before the exception is rethrown.
                con.rollback();
                throw ex;
            } finally {
                // Runs after success and after failure alike.
                con.setAutoCommit(autoCommit);
            }
        }
    }

    @Override
    protected void remove(String key) throws SQLException {
        synchronized (provider) {
            try (PreparedStatement statement = provider.getConnection().prepareStatement("DELETE FROM " + table + " WHERE id = ?")) {
                statement.setString(1, key);
                // Deleting an id that has no row changes nothing and raises no error.
                statement.executeUpdate();
            }
        }
    }

    /**
     * The connection belongs to the shared provider, which closes it itself, so there is nothing
     * to release here.
     */
    @Override
    public void close() {
    }
}
