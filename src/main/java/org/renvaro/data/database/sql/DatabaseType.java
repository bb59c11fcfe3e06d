package org.renvaro.data.database.sql;

/**
 * The databases the data can be kept in besides the JSON files. MongoDB is named for backups but
 * not run by this plug-in.
 */
public enum DatabaseType {
    MySQL(3306, "org.mariadb.jdbc.Driver", "jdbc:mariadb://"),
    MariaDB(3306, "org.mariadb.jdbc.Driver", "jdbc:mariadb://"),
    PostgreSQL(5432, "org.postgresql.Driver", "jdbc:postgresql://"),
    MongoDB(27017, null, null);

    private final int defaultPort;
    private final String driverClass;
    private final String urlPrefix;

    DatabaseType(int defaultPort, String driverClass, String urlPrefix) {
        this.defaultPort = defaultPort;
        this.driverClass = driverClass;
        this.urlPrefix = urlPrefix;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    /**
     * @return the JDBC driver class, or null when this type is not an SQL database.
     */
    public String getDriverClass() {
        return driverClass;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public boolean isSQL() {
        return driverClass != null;
    }

    /**
     * @return the type named (case ignored), or null when none is.
     */
    public static DatabaseType fromName(String name) {
        for (DatabaseType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
