/*
 * Keeps each record as a UTF-8 text file named key + ".json" in one folder, providing the
 * KingdomsDatabase storage hooks. read and remove touch a single file. readAll lists every ".json"
 * file and strips the extension to get back the keys. write replaces the files one by one through
 * a temporary file. It holds no open resources, so close has nothing to release.
 */
package org.renvaro.data.database.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.renvaro.data.database.KingdomsDatabase;
import org.renvaro.data.handlers.KeyedDataHandler;

/**
 * One JSON file per record, named after its id, in the type's folder.
 */
public final class JsonFileDatabase<ID, T> extends KingdomsDatabase<ID, T> {
    private static final String EXTENSION = ".json";
    private final Path folder;

    public JsonFileDatabase(String name, Path folder, KeyedDataHandler<ID, T> handler) {
        super(name, handler);
        this.folder = folder;
    }

    private Path file(String key) {
        // The key is used as given in the file name; readAll recovers it by stripping the same
        // extension.
        return folder.resolve(key + EXTENSION);
    }

    @Override
    protected String read(String key) throws IOException {
        Path file = file(key);
        // A record with no file reads as null rather than throwing.
        return Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : null;
    }

    @Override
    protected Map<String, String> readAll() throws IOException {
        Map<String, String> documents = new HashMap<>();
        // Before the first write creates the folder there are no records, so an empty map is
        // returned.
        if (!Files.isDirectory(folder)) return documents;
        // The glob matches only names ending in ".json", so a ".json.tmp" file left by write is
        // not read as a record.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, '*' + EXTENSION)) {
            for (Path file : files) {
                String fileName = file.getFileName().toString();
                // Strips the extension to recover the key, for example "abc.json" gives "abc".
                documents.put(fileName.substring(0, fileName.length() - EXTENSION.length()), Files.readString(file, StandardCharsets.UTF_8));
            }
        }
        return documents;
    }

    @Override
    protected void write(Map<String, String> documents) throws IOException {
        Files.createDirectories(folder);
        for (Map.Entry<String, String> entry : documents.entrySet()) {
            // Written beside the target first, so a crash never leaves half a file.
            Path file = file(entry.getKey());
            Path temp = folder.resolve(entry.getKey() + EXTENSION + ".tmp");
            Files.writeString(temp, entry.getValue(), StandardCharsets.UTF_8);
            // ATOMIC_MOVE makes readers see either the old or the new file. Files.move throws if
            // the file system cannot move atomically. Entries earlier in the map stay written when
            // a later one fails.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
    }

    @Override
    protected void remove(String key) throws IOException {
        // Removing a key that has no file is not an error.
        Files.deleteIfExists(file(key));
    }

    @Override
    public void close() {
    }
}
