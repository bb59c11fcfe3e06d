package org.renvaro.commands.admin;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Shows files of the data folder to administrators.
 */
public final class CommandAdminOpenFile {
    private CommandAdminOpenFile() {
    }

    /**
     * The path as it may be shown in chat: relative to the server's folder (so the machine's own
     * folders stay hidden) with '/' separators, or only the file name when it lies outside.
     */
    public static String sanitize(Path path) {
        Path absolute = path.toAbsolutePath().normalize();
        Path server = Paths.get("").toAbsolutePath().normalize();
        Path shown = absolute.startsWith(server) ? server.relativize(absolute) : absolute.getFileName();
        return shown == null ? "" : shown.toString().replace('\\', '/');
    }
}
