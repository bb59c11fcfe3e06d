/*
 * Appends time-stamped lines to one log file per local calendar day, creating the folder when
 * needed; getMain lazily makes a shared logger for the plug-in's "logs" folder.
 */
package org.renvaro.managers.logger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;

/**
 * Writes important events (disbands, kicks...) to a log file per day in the plug-in's "logs"
 * folder, each line with its time.
 */
public final class KingdomsLogger {
    /**
     * Lines carry only the time of day, because the file name holds the date.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static KingdomsLogger main;

    private final Path folder;

    public KingdomsLogger(Path folder) {
        this.folder = folder;
    }

    public static KingdomsLogger getMain() {
        if (main == null) main = new KingdomsLogger(Kingdoms.getPath("logs"));
        return main;
    }

    public void log(String message) {
        log(message, false);
    }

    /**
     * @param console also show the message in the console
     */
    public synchronized void log(String message, boolean console) {
        if (console) KLogger.info(message);
        try {
            Files.createDirectories(folder);
            // LocalDate's ISO year-month-day text names the file, so writes after midnight start a
            // new one.
            Path file = folder.resolve(LocalDate.now() + ".log");
            // CREATE with APPEND makes the file on first use, then adds to its end.
            try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                writer.write('[' + LocalTime.now().format(TIME) + "] " + message);
                writer.newLine();
            }
        } catch (IOException e) {
            // A failed write is reported, not rethrown, so callers carry on.
            KLogger.error("Could not write to the kingdoms log: " + e.getMessage());
        }
    }
}
