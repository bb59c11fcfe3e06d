/*
 * Takes scheduled backups of the plugin folder and, when a database type is set, adds a dump of
 * that database to the zip. The constructor hands the backups folder, the plugin folder and an
 * async executor to BackupManager, then starts a repeating async timer that calls takeBackup.
 * takeBackup can skip a run when a backup from today exists, deletes backups past the configured
 * age, then zips. The overridden filters pick folders and files by config flags, and addToZip
 * supplies the dump file made by dumpDatabase.
 */
package org.renvaro.managers.backup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.data.database.sql.DatabaseProperties;
import org.renvaro.data.database.sql.DatabaseType;
import org.renvaro.gui.GUIConfig;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.LanguageManager;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.chunkrestoration.ChunkSnapshotManager;
import org.renvaro.utils.time.TimeUtils;

import static org.renvaro.config.KingdomsConfig.BACKUPS_DELETE_BACKUPS_OLDER_THAN;
import static org.renvaro.config.KingdomsConfig.BACKUPS_ENABLED_CHUNK_SNAPSHOTS;
import static org.renvaro.config.KingdomsConfig.BACKUPS_ENABLED_CONFIGS;
import static org.renvaro.config.KingdomsConfig.BACKUPS_ENABLED_DATA;
import static org.renvaro.config.KingdomsConfig.BACKUPS_FOLDER;
import static org.renvaro.config.KingdomsConfig.BACKUPS_IGNORE_TODAYS_BACKUP;
import static org.renvaro.config.KingdomsConfig.BACKUPS_INTERVAL;
import static org.renvaro.config.KingdomsConfig.DATABASE_TABLES_KINGDOMS;
import static org.renvaro.config.KingdomsConfig.DATABASE_TABLES_LANDS;
import static org.renvaro.config.KingdomsConfig.DATABASE_TABLES_MAILS;
import static org.renvaro.config.KingdomsConfig.DATABASE_TABLES_NATIONS;
import static org.renvaro.config.KingdomsConfig.DATABASE_TABLES_PLAYERS;
import static org.renvaro.data.database.sql.SQLConnectionProvider.TABLE_PREFIX;
import static org.renvaro.locale.MessageHandler.sendConsolePluginMessage;
import static org.renvaro.main.Kingdoms.getPath;

public final class KingdomsBackup extends BackupManager {
    private static final String
            nationsTable = DATABASE_TABLES_NATIONS.getString(),
            kingdomsTable = DATABASE_TABLES_KINGDOMS.getString(),
            landsTable = DATABASE_TABLES_LANDS.getString(),
            playersTable = DATABASE_TABLES_PLAYERS.getString(),
            mailsTable = DATABASE_TABLES_MAILS.getString();
    /**
     * Interval in milliseconds, read once when the class loads; autoBackup turns it into server
     * ticks for the timer period.
     */
    private static final long backupInterval = BACKUPS_INTERVAL.getTimeMillis(TimeUnit.HOURS);

    public KingdomsBackup(Kingdoms plugin) {
        super(getPath(BACKUPS_FOLDER.getString()), Kingdoms.getFolder(), Kingdoms.taskScheduler().async());
        // Set before autoBackup because the timer has no initial delay, so the first takeBackup
        // can run right away on another thread and read this flag.
        useMultiBackups = BACKUPS_IGNORE_TODAYS_BACKUP.getBoolean();

        autoBackup();
    }

    public final void autoBackup() {
        // A delay of 0 means a backup starts as soon as the plugin creates this object, and then
        // once per interval. Each call adds another timer, so calling it again on the same
        // instance schedules backups twice.
        Bukkit.getScheduler().runTaskTimerAsynchronously(Kingdoms.get(), this::takeBackup, 0, TimeUtils.toTicks(Duration.ofMillis(backupInterval)));
    }

    @Override
    public final void takeBackup() {
        sendConsolePluginMessage("&2Taking a backup...");
        // With multi backups off and a backup already made today, the method returns before any
        // old backups are deleted or any zip is started.
        if (!useMultiBackups && hasBackupToday()) {
            sendConsolePluginMessage("&2You already have a backup for today!");
            return;
        }

        // Pruning runs before zipping. For example, a setting of 7 removes backups older than
        // seven days.
        deleteOldBackups(BACKUPS_DELETE_BACKUPS_OLDER_THAN.getInt(), TimeUnit.DAYS);
        // zipFiles completes later, so the file count is printed once the future finishes, not
        // when this method returns.
        zipFiles().thenAccept(integer -> sendConsolePluginMessage("&2Backed up &6" + integer + " &2files."));
    }

    /**
     * Runs the external dump tool for the given type, writing to file. The tool must be startable
     * by name through a ProcessBuilder. The password is given in the tool's environment variable
     * or on its standard input, never on its command line, which other local users can read.
     * Success means the file exists afterwards, not a zero exit code. Unsupported types throw
     * IllegalArgumentException.
     */
    private static boolean dumpDatabase(DatabaseType databaseType, DatabaseProperties properties, Path file) {
        // Each supported type fills command and, if the tool reads its password from an
        // environment variable, names that variable. MongoDB leaves passwordVariable null and gets
        // the password on standard input instead.
        final String[] command;
        String passwordVariable = null;
        // MySQL and MariaDB use the same dump command and password variable.
        if (databaseType == DatabaseType.MySQL || databaseType == DatabaseType.MariaDB) {
            // With a prefix of "k", this gives the single string "k_kingdoms k_nations k_players
            // k_lands k_mails k_versions", passed as one argument after --tables.
            var tables = Stream.of("kingdoms", "nations", "players", "lands", "mails", "versions")
                    .map(str -> TABLE_PREFIX + '_' + str)
                    .collect(Collectors.joining(" "));

            command = new String[]{
                    "mysqldump",
                    "--create-options",
                    "--extended-insert",
                    "--host=" + properties.address,
                    "--port=" + properties.getPort(),
                    "--user=" + properties.user,
                    "--databases", properties.databaseName,
                    "--tables", tables,
                    "-r", file.toAbsolutePath().toString()
            };
            // Put into the process environment below, with properties.password as its value.
            passwordVariable = "MYSQL_PWD";
        } else if (databaseType == DatabaseType.PostgreSQL) {
            // The user goes inside the connection URI. "localhost" is replaced so the URI names
            // the IPv4 loopback address. Tables are chosen by the pattern TABLE_PREFIX followed by
            // '*' (pg_dump: pg_dumpall takes no table). ProcessBuilder passes no quotes through.
            command = new String[]{
                    "pg_dump",
                    "--dbname=postgresql://" + properties.user +
                            '@' + properties.address.replace("localhost", "127.0.0.1") +
                            ':' + properties.getPort() +
                            '/' + properties.databaseName,
                    "--table=" + TABLE_PREFIX + '*',
                    "--file=" + file.toAbsolutePath().toString(),
            };
            // The PostgreSQL tool reads the password from this variable, set below like the MySQL
            // one.
            passwordVariable = "PGPASSWORD";
        } else if (databaseType == DatabaseType.MongoDB) {
            // Same six names as the MySQL list, joined with ", " into the one value given to
            // --collection.
            var tables = Stream.of("kingdoms", "nations", "players", "lands", "mails", "versions")
                    .map(str -> TABLE_PREFIX + '_' + str)
                    .collect(Collectors.joining(", "));

            // The database name is fixed to "minecraft" and authentication uses "admin".
            // properties.databaseName is not used here. Without --password, mongodump reads the
            // password from its standard input.
            command = new String[]{
                    "mongodump",
                    "--db", "minecraft",
                    "--collection", tables,
                    "--host", properties.address,
                    "--port", String.valueOf(properties.getPort()),
                    "--username", properties.user,
                    "--authenticationDatabase", "admin",
                    "--out", file.toAbsolutePath().toString()
            };
        } else {
            // Thrown before any process starts, and not caught here, so addToZip passes it on to
            // its caller.
            throw new IllegalArgumentException("Backups not supported for SQL: " + databaseType);
        }

        try {
            KLogger.info("Generating database dump for " + databaseType + "...");
            ProcessBuilder builder = new ProcessBuilder(command);
            // The variable is added to a copy of this JVM's environment that only the child
            // process sees.
            if (passwordVariable != null) builder.environment().put(passwordVariable, properties.password);
            Process process = builder.start();
            try (OutputStream input = process.getOutputStream()) {
                // The stream is closed in every case, so a tool that reads standard input reaches
                // end of input. Only MongoDB gets the password line first.
                if (databaseType == DatabaseType.MongoDB) input.write((properties.password + '\n').getBytes(StandardCharsets.UTF_8));
            }
            // Standard output is read to its end before standard error is read. Each line goes to
            // the log, tagged with the type name.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null)
                    KLogger.info('[' + databaseType.name() + "] " + line);
            }
            // Error lines are read only after standard output has closed, and each one is logged
            // as an error.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line;
                while ((line = reader.readLine()) != null)
                    KLogger.error('[' + databaseType.name() + "] " + line);
            }

            // The exit code is only logged. The return value below depends on the file, not on
            // this code.
            int exitCode = process.waitFor();
            KLogger.info("Database dump for " + databaseType + " returned " + exitCode);
        } catch (IOException | InterruptedException e) {
            // Both a failure to start the tool and an interrupted wait come out of this method as
            // an unchecked RuntimeException.
            throw new RuntimeException(e);
        }

        // A file left from an earlier run would also count as success, which is why addToZip
        // deletes the path before calling this method.
        return Files.exists(file);
    }

    @Override
    public final DirVisitState isWhitelistedDirectory(@NonNull Path file) {
        // Only the last element of the path is compared with table names and the two config folder
        // names.
        var name = file.getFileName().toString();
        // With data backups on, a folder under the data folder, or any folder whose name equals a
        // configured table name, is visited in full.
        if (BACKUPS_ENABLED_DATA.getBoolean() && (
                file.startsWith(KingdomsDataCenter.DATA_FOLDER) ||
                        name.equals(nationsTable) ||
                        name.equals(kingdomsTable) ||
                        name.equals(landsTable) ||
                        name.equals(mailsTable) ||
                        name.equals(playersTable)
        ))
            return DirVisitState.VISIT_ALL;

        // With config backups on, folders named Turrets or Structures, the GUI folder tree and the
        // language folder are visited in full.
        if (BACKUPS_ENABLED_CONFIGS.getBoolean() && (
                name.equals("Turrets") ||
                        name.equals("Structures") ||
                        file.startsWith(GUIConfig.getFolder()) ||
                        file.equals(LanguageManager.LANG_FOLDER)
        ))
            return DirVisitState.VISIT_ALL;

        // A folder that matches neither rule is not visited.
        return DirVisitState.DONT_VISIT;
    }

    @Override
    public final boolean isBlacklistedDirectory(Path dir) {
        // Path.endsWith compares whole name elements, so any folder whose trailing elements equal
        // the snapshot folder is skipped, but only while chunk snapshot backups are off.
        if (dir.endsWith(ChunkSnapshotManager.DATA_FOLDER) && !BACKUPS_ENABLED_CHUNK_SNAPSHOTS.getBoolean())
            return true;

        return false;
    }

    @Override
    public final boolean isWhitelistedFile(@NonNull Path file) {
        String name = file.getFileName().toString();
        // && binds tighter than ||, so .json files are always taken and .yml files only when
        // config backups are on. For example, "gui.yml" is left out when that flag is false.
        return name.endsWith(".json") || BACKUPS_ENABLED_CONFIGS.getBoolean() && name.endsWith(".yml");
    }

    @Override
    public final Collection<Path> addToZip() {
        // The database type comes from the data center each time, so the dump follows whichever
        // type is active at backup time.
        final DatabaseType type = Kingdoms.get().getDataCenter().getDatabaseType();
        if (type != null) {
            var path = getPath("db.dump.temp.sql");
            try {
                // Removing the old dump first means the existence check in dumpDatabase can only
                // pass if the tool wrote a new file.
                Files.deleteIfExists(path);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            boolean dumped = dumpDatabase(type, DatabaseProperties.defaults(type), path);
            // The list has one element when the dump file exists, or none when it does not.
            return dumped ? Collections.singletonList(path) : Collections.emptyList();
        }

        // With no database type, no list is returned and the value is null rather than empty.
        return null;
    }
}
