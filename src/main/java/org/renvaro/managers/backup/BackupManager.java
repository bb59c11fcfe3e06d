/*
 * Subclasses supply the folder and file filters, the extra files and takeBackup, while this class
 * does the walking and zipping. zipFiles runs the walk and the zip writing on the given executor
 * and completes with the entry count. hasBackupToday and deleteOldBackups look only at the top
 * level of the backups folder: the first matches zip names by today's date prefix, the second
 * deletes zips by last-modified time.
 */
package org.renvaro.managers.backup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips chosen files of a root folder into a backups folder, one zip named by the date (and time
 * with multiple backups a day). Files in the root folder go in when {@link #isWhitelistedFile}
 * accepts them; a sub-folder goes in with all its content when {@link #isWhitelistedDirectory}
 * says {@link DirVisitState#VISIT_ALL}, leaving out blacklisted folders and the backups folder.
 */
public abstract class BackupManager {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss");

    private final Path backupsFolder;
    private final Path rootFolder;
    private final Executor executor;
    /**
     * Set by subclasses. Without it the zip is named by the day alone, so a second backup on the
     * same day overwrites that day's zip.
     */
    protected boolean useMultiBackups;

    public BackupManager(Path backupsFolder, Path rootFolder, Executor executor) {
        this.backupsFolder = backupsFolder;
        this.rootFolder = rootFolder;
        this.executor = executor;
    }

    public abstract void takeBackup();

    public abstract DirVisitState isWhitelistedDirectory(Path dir);

    public abstract boolean isBlacklistedDirectory(Path dir);

    public abstract boolean isWhitelistedFile(Path file);

    /**
     * Extra files put at the top of the zip, or null for none.
     */
    public abstract Collection<Path> addToZip();

    public Path getBackupsFolder() {
        return backupsFolder;
    }

    /**
     * The time pattern begins with the day pattern, so both day-named and time-named zips from
     * today match the prefix.
     */
    public boolean hasBackupToday() {
        if (!Files.isDirectory(backupsFolder)) return false;
        String today = LocalDate.now().format(DAY);
        try (Stream<Path> files = Files.list(backupsFolder)) {
            return files.anyMatch(file -> file.getFileName().toString().startsWith(today));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Deletes the backups last changed longer ago than the amount of the unit; nothing for an
     * amount of 0 or less.
     */
    public void deleteOldBackups(int amount, TimeUnit unit) {
        if (amount <= 0 || !Files.isDirectory(backupsFolder)) return;
        // For example, 7 DAYS gives a cutoff of now minus 604,800,000 ms.
        long oldest = System.currentTimeMillis() - unit.toMillis(amount);
        try (Stream<Path> files = Files.list(backupsFolder)) {
            // An IOException stops the loop and is rethrown unchecked, and zips already deleted
            // stay deleted.
            for (Path file : (Iterable<Path>) files::iterator) {
                if (file.getFileName().toString().endsWith(".zip") && Files.getLastModifiedTime(file).toMillis() < oldest) {
                    Files.delete(file);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes the zip on the executor.
     *
     * @return the number of files zipped
     */
    public CompletableFuture<Integer> zipFiles() {
        // zip() throws a checked IOException, so it is wrapped here and the future completes
        // exceptionally instead.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return zip();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, executor);
    }

    private int zip() throws IOException {
        Files.createDirectories(backupsFolder);
        String name = (useMultiBackups ? LocalDateTime.now().format(TIME) : LocalDate.now().format(DAY)) + ".zip";
        Path zipFile = backupsFolder.resolve(name);
        // Normalized and absolute, so the backups folder is recognized and skipped even when it
        // sits inside the root folder and the two paths were given in different forms.
        Path absoluteBackups = backupsFolder.toAbsolutePath().normalize();
        List<Path> files = new ArrayList<>();

        Files.walkFileTree(rootFolder, new SimpleFileVisitor<Path>() {
            // The outermost VISIT_ALL folder being walked, or null. Folders nested under it are
            // taken whole without asking isWhitelistedDirectory again.
            private Path wholeFolder;

            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                if (dir.equals(rootFolder)) return FileVisitResult.CONTINUE;
                // This check comes before the wholeFolder check, so blacklisted folders and the
                // backups folder stay out even inside a whole folder.
                if (dir.toAbsolutePath().normalize().startsWith(absoluteBackups) || isBlacklistedDirectory(dir)) return FileVisitResult.SKIP_SUBTREE;
                if (wholeFolder != null) return FileVisitResult.CONTINUE;
                if (isWhitelistedDirectory(dir) == DirVisitState.VISIT_ALL) {
                    wholeFolder = dir;
                    return FileVisitResult.CONTINUE;
                }
                return FileVisitResult.SKIP_SUBTREE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                // Any other sub-folder was skipped, so isWhitelistedFile is only asked about files
                // lying directly in the root folder.
                if (wholeFolder != null || isWhitelistedFile(file)) files.add(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
                // This clears the marker only when leaving the folder that set it, not a nested
                // one.
                if (dir.equals(wholeFolder)) wholeFolder = null;
                return FileVisitResult.CONTINUE;
            }
        });

        Collection<Path> extra = addToZip();
        int count = 0;
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(zipFile))) {
            for (Path file : files) {
                // Zip entries need '/' separators, so a Windows path "data\\kingdoms\\a.yml"
                // becomes "data/kingdoms/a.yml".
                put(zip, rootFolder.relativize(file).toString().replace('\\', '/'), file);
                count++;
            }
            if (extra != null) {
                for (Path file : extra) {
                    // Extra files keep only their file name and so land at the top of the zip;
                    // they also count toward the returned total.
                    put(zip, file.getFileName().toString(), file);
                    count++;
                }
            }
        }
        return count;
    }

    private static void put(ZipOutputStream zip, String entry, Path file) throws IOException {
        zip.putNextEntry(new ZipEntry(entry));
        Files.copy(file, zip);
        zip.closeEntry();
    }
}
