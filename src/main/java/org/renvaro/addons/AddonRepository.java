package org.renvaro.addons;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;

/**
 * One downloadable add-on. Its latest version and download address come from the repository's
 * meta file ({@link #updateInfo()}); {@link #download()} puts the jar in the plugins folder,
 * loaded at the next start.
 */
public final class AddonRepository {
    /**
     * The known repositories by path; the built-in ones are registered when this class loads.
     */
    public static final Map<String, AddonRepository> repositories = new LinkedHashMap<>();

    static {
        BuiltinAddonRepositories.registerBuiltinRepositories();
    }

    private final Kingdoms plugin;
    private final String name;
    private final String path;
    private final URL metaFileURL;
    private final String description;
    private volatile URL downloadURL;
    private volatile String version;
    private volatile String supportedCoreVersion;

    public AddonRepository(Kingdoms plugin, String name, String path, URL metaFileURL, String description) {
        this.plugin = plugin;
        this.name = name;
        this.path = path;
        this.metaFileURL = metaFileURL;
        this.description = description;
    }

    public void register() {
        repositories.put(path, this);
    }

    /**
     * Reads the latest version, download address and supported core version from the meta file.
     */
    public void updateInfo() {
        AddonMetaLoader.applyRepositoryMeta(this);
    }

    /**
     * Downloads the latest version to {@link #getDownloadPath()} (checking for updates first when
     * that was not done yet).
     */
    public void download() throws IOException {
        if (downloadURL == null) updateInfo();
        Path target = getDownloadPath();
        KLogger.info("Downloading addon " + name + " v" + version + " from " + downloadURL + " to " + target);

        URLConnection connection = downloadURL.openConnection();
        connection.setConnectTimeout((int) Duration.ofSeconds(10).toMillis());
        connection.setReadTimeout((int) Duration.ofSeconds(30).toMillis());
        if (connection instanceof HttpURLConnection http && http.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + http.getResponseCode() + " for " + downloadURL);
        }

        Files.createDirectories(target.getParent());
        Path temp = Files.createTempFile(target.getParent(), path, ".part");
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    public URL getMetaFileURL() {
        return metaFileURL;
    }

    public void setDownloadURL(URL downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSupportedCoreVersion() {
        return supportedCoreVersion;
    }

    public void setSupportedCoreVersion(String supportedCoreVersion) {
        this.supportedCoreVersion = supportedCoreVersion;
    }

    /**
     * The jar of the latest version in the plugins folder, e.g. plugins/Kingdoms-outposts-1.2.0.jar.
     */
    public Path getDownloadPath() {
        return plugin.getDataFolder().toPath().toAbsolutePath().getParent().resolve(plugin.getName() + '-' + path + '-' + version + ".jar");
    }
}
