/*
 * Starts the plug-in in this JVM twice through roundTrip. The first start creates one of each
 * stored type; after shutdown a caller-supplied reader gathers the raw documents, the second start
 * must restore them, and after its shutdown the documents must equal the first set. The readers
 * collect JSON files or PostgreSQL rows into a sorted map keyed table/id, holding normalized
 * trees. The config field picks the storage method; the PostgreSQL test switches it and restores
 * it afterwards.
 */
package org.renvaro.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.mails.Mail;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.main.Kingdoms;
import standin.StandInServer;
import standin.plugins.OtherPlugins;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every stored type written by one start of the plug-in is read back equal by the next (issue 7), in JSON files and
 * in PostgreSQL (started by .ci/run; its address, e.g. localhost:5432, in KINGDOMS_TEST_POSTGRESQL, login kingdoms).
 */
class StorageRoundTripTest {
    /**
     * These names serve as JSON subfolders and, with the kingdoms_ prefix, as SQL tables.
     */
    private static final List<String> TABLES = List.of("kingdoms", "nations", "players", "lands", "mails");
    /** The update check is off: its class keeps the first plug-in started in this JVM. */
    static final String CONFIG = read("src/main/resources/config.yml").replace("check: true", "check: false");
    @TempDir
    Path folder;
    /**
     * This is a per-test copy; the PostgreSQL test rewrites it and sets it back.
     */
    String config = CONFIG;

    private static String read(String file) {
        try {
            return Files.readString(Path.of(file));
        } catch (java.io.IOException ex) {
            // Wrapped in an unchecked exception so the static field initializer can call read.
            throw new java.io.UncheckedIOException(ex);
        }
    }

    @Test
    void everyStoredTypeComesBackEqualFromJsonFiles() throws Exception {
        roundTrip(() -> {
            Map<String, Object> documents = new TreeMap<>();
            for (String table : TABLES) {
                Path dir = KingdomsDataCenter.DATA_FOLDER.resolve(table);
                // A table with nothing saved has no folder, and it is skipped.
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.list(dir)) {
                    // The cast lets a for-each run over the stream, which the try block closes.
                    for (Path file : (Iterable<Path>) files::iterator)
                        documents.put(table + '/' + file.getFileName().toString().replace(".json", ""), normal(Files.readString(file)));
                }
            }
            return documents;
        });
    }

    @Test
    void everyStoredTypeComesBackEqualFromPostgreSQL() throws Exception {
        String address = System.getenv("KINGDOMS_TEST_POSTGRESQL");
        // Without the variable, the test is skipped rather than failed.
        Assumptions.assumeTrue(address != null, "no PostgreSQL server given (KINGDOMS_TEST_POSTGRESQL)");
        String url = "jdbc:postgresql://" + address + "/kingdoms";
        try (Connection con = DriverManager.getConnection(url, "kingdoms", "kingdoms"); Statement st = con.createStatement()) {
            // Dropping the tables keeps rows from earlier runs out of the comparison.
            for (String table : TABLES) st.executeUpdate("DROP TABLE IF EXISTS kingdoms_" + table);
        }
        // Each replacement only takes effect if its exact default text is present in config.yml.
        config = config.replace("method: json", "method: postgresql").replace("address: localhost", "address: " + address)
                .replace("username: root", "username: kingdoms").replace("password: ''", "password: kingdoms");
        try {
            roundTrip(() -> {
                Map<String, Object> documents = new TreeMap<>();
                try (Connection con = DriverManager.getConnection(url, "kingdoms", "kingdoms"); Statement st = con.createStatement()) {
                    for (String table : TABLES) {
                        try (ResultSet rows = st.executeQuery("SELECT id, data FROM kingdoms_" + table)) {
                            while (rows.next()) documents.put(table + '/' + rows.getString(1), normal(rows.getString(2)));
                        }
                    }
                }
                return documents;
            });
        } finally {
            // Writes the JSON settings back so later starts in this JVM, which read that same
            // file, use JSON storage again.
            config = CONFIG;
            Files.writeString(KingdomsConfig.MAIN.getFile().toPath(), config); // for the next starts in this JVM
        }
    }

    /** A stored document with its arrays sorted: they hold sets, whose order may change from one start to the next. */
    private static Object normal(String json) {
        return normal(JsonParser.parseString(json));
    }

    private static Object normal(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new TreeMap<>();
            element.getAsJsonObject().entrySet().forEach(entry -> map.put(entry.getKey(), normal(entry.getValue())));
            return map;
        }
        // Primitives and nulls are returned as they are; Gson compares these by value.
        if (!element.isJsonArray()) return element;
        List<Object> list = new ArrayList<>();
        element.getAsJsonArray().forEach(item -> list.add(normal(item)));
        // Sorting by string form makes set order irrelevant: ["b", "a"] and ["a", "b"] both become
        // ["a", "b"].
        list.sort(Comparator.comparing(String::valueOf));
        return list;
    }

    /** Starts the plug-in in this JVM with the config above, written where config.yml is read: the first place used in this JVM. */
    private StandInServer start() throws Exception {
        // The first start in this JVM fixes where config.yml is read, so later starts must write
        // to that file.
        Path file = Kingdoms.get() == null ? folder.resolve("plugins/Kingdoms/config.yml") : KingdomsConfig.MAIN.getFile().toPath();
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
        StandInServer server = StandInServer.start(folder);
        OtherPlugins.start(server);
        server.enablePlugin(server.loadPlugin(Kingdoms.class.getClassLoader()));
        // Fails at once if enabling failed, before any data is built.
        assertTrue(Kingdoms.get().isEnabled());
        return server;
    }

    private void roundTrip(Callable<Map<String, Object>> stored) throws Exception {
        // Random ids keep this run's documents apart from any left by other tests.
        UUID kingId = UUID.randomUUID(), knightId = UUID.randomUUID(), mailId = UUID.randomUUID();
        SimpleChunkLocation chunk = new SimpleChunkLocation("world", 3, -2);
        SimpleLocation at = new SimpleLocation("world", 50, 64, -30);

        StandInServer server = start();
        Kingdom kingdom;
        try {
            kingdom = new Kingdom(kingId, "Lyonesse");
            KingdomPlayer knight = KingdomPlayer.getKingdomPlayer(knightId);
            knight.joinKingdom(kingdom);
            knight.unsafeSetRank("knight");
            new Nation(kingdom, "Logres");
            kingdom.claim(chunk, kingdom.getKing(), ClaimLandEvent.Reason.CLAIMED);
            Land.getLand(chunk).getStructures().put(at, new Structure(StructureRegistry.getStyle("outpost"), at));
            // The mail is loaded into the message agent so it is saved along with the other types.
            KingdomsDataCenter.get().getMessageTransferAgent().load(new Mail(mailId, kingId, kingdom.getId(), Set.of(knightId), "Taxes", List.of("Pay up."), 1234L));

            // After the rename, lookup by the new name ignores case and the old name is gone.
            // Unknown ids and an unclaimed chunk return null.
            kingdom.rename("Lionesse", null);
            assertSame(kingdom, Kingdom.getKingdom("LIONESSE"));
            assertNull(Kingdom.getKingdom("Lyonesse"));
            assertNull(Kingdom.getKingdom(UUID.randomUUID()));
            assertNull(Land.getLand(new SimpleChunkLocation("world", 99, 99)));
            assertNull(KingdomsDataCenter.get().getMessageTransferAgent().getData(UUID.randomUUID()));
        } finally {
            // Stored data is read only after shutdown.
            server.shutdown();
        }
        Map<String, Object> first = stored.call();
        // Lands are matched by prefix alone, since their id is not built here.
        assertTrue(first.keySet().containsAll(Set.of("kingdoms/" + kingdom.getId(), "nations/" + kingdom.getNationId(),
                "players/" + kingId, "players/" + knightId, "mails/" + mailId)), first.keySet()::toString);
        assertTrue(first.keySet().stream().anyMatch(key -> key.startsWith("lands/")), first.keySet()::toString);

        server = start();
        try {
            // The kingdom is found by its new name, so the rename was saved.
            kingdom = Kingdom.getKingdom("Lionesse");
            assertNotNull(kingdom);
            assertEquals("knight", KingdomPlayer.getKingdomPlayer(knightId).getRank().getNode());
            assertEquals("Logres", kingdom.getNation().getName());
            assertTrue(Land.getLand(chunk).isClaimed());
            assertEquals("outpost", Land.getLand(chunk).getStructures().get(at).getStyle().getName());
            assertEquals("Taxes", KingdomsDataCenter.get().getMessageTransferAgent().getData(mailId).getSubject());
        } finally {
            server.shutdown();
        }
        // Loading and saving again must change nothing beyond the order of sets.
        assertEquals(first, stored.call(), "saved again after loading");
    }
}
