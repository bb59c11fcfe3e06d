/*
 * Downloads a repository's YAML meta file, parses it into a node tree, caches the tree per URI
 * with a five-minute duration, and copies the repository's download URL, version and supported
 * core version onto the repository object. applyRepositoryMeta is the entry point. It goes through
 * loadCachedMeta, whose cache entries wrap parseMetaFile, which in turn calls fetchMetaText. The
 * static cache map is shared, so repositories that use one meta file share one cached value.
 */
package org.renvaro.addons;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.Scanner;

import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.api.lowlevel.Compose;
import org.snakeyaml.engine.v2.constructor.StandardConstructor;
import org.snakeyaml.engine.v2.nodes.MappingNode;
import org.renvaro.main.KLogger;
import org.renvaro.utils.cache.CachedValue;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.debugging.KingdomsDebug;

final class AddonMetaLoader {
    /**
     * The keys are URIs because URI equality compares text, while URL.equals may resolve host
     * names.
     */
    private static final HashMap<URI, CachedValue<MappingNode>> metaCache = new HashMap<>();

    private static String fetchMetaText(URL url) throws IOException {
        KLogger.debug(KingdomsDebug.DOWNLOAD, () -> "Fetching meta file: " + url);

        URLConnection connection = url.openConnection();
        // The connect timeout is 10 seconds and the read timeout 30 seconds, so a stalled host
        // cannot block the caller forever.
        connection.setConnectTimeout((int) Duration.ofSeconds(10).toMillis());
        connection.setReadTimeout((int) Duration.ofSeconds(30).toMillis());

        try (Scanner scanner = new Scanner(connection.getInputStream(), StandardCharsets.UTF_8.toString())) {
            // "\\A" matches only the start of input, so the whole stream is read as one token.
            scanner.useDelimiter("\\A");
            // An empty stream has no token and gives an empty string, which composeString later
            // rejects as an empty meta file.
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    private static MappingNode loadCachedMeta(AddonRepository repository) {
        URI uri;
        try {
            // A malformed URI is rethrown unchecked, so callers see a RuntimeException wrapping
            // the syntax error.
            uri = repository.getMetaFileURL().toURI();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        CachedValue<MappingNode> metaContent = metaCache.get(uri);
        if (metaContent == null) {
            metaContent = new CachedValue<>(() -> parseMetaFile(repository.getMetaFileURL()), Duration.ofMinutes(5));
            metaCache.put(uri, metaContent);
        }
        return metaContent.get();
    }

    private static MappingNode parseMetaFile(URL url) {
        String text;
        try {
            text = fetchMetaText(url);
        } catch (Throwable ex) {
            // Every fetch failure, errors included, becomes a RuntimeException that carries only
            // the message and not the original cause.
            throw new RuntimeException("Error while fetching meta file '" + url + "': " + ex.getMessage());
        }

        // The label makes parser error messages name the source URL.
        LoadSettings settings = LoadSettings.builder().setLabel(url.toString()).build();

        // The cast requires the document root to be a mapping; a scalar or sequence root throws
        // ClassCastException.
        MappingNode node = (MappingNode) new Compose(settings).composeString(text).orElseThrow(() -> new IllegalStateException("Empty meta file: " + url));
        // The constructed objects are discarded, so construction errors surface here, and the raw
        // node tree is what gets returned.
        new StandardConstructor(settings).constructSingleDocument(Optional.of(node));
        return node;
    }

    protected static void applyRepositoryMeta(AddonRepository repo) {
        MappingNode metaNode = loadCachedMeta(repo);
        // The tree is wrapped as a root section so the repository path can be looked up as a key;
        // for example, path outposts selects the outposts mapping.
        ConfigSection section = new ConfigSection(null, metaNode);
        ConfigSection repoSection = Objects.requireNonNull(
                section.getSection(repo.getPath()),
                () -> "Unable to find repository section for '" + repo.getPath() + "' in meta file: " + metaNode
        );
        String downloadURL = Objects.requireNonNull(
                repoSection.getString("url"),
                () -> "Download URL of addon cannot be null: " + metaNode
        );

        URL url;
        try {
            // A malformed download URL is reported as IllegalStateException together with the
            // whole meta node.
            url = new URL(downloadURL);
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Invalid download URL for addon '" + repo.getName() + "' " + metaNode);
        }
        repo.setDownloadURL(url);

        // The version must be non-empty, while supported-core-version is optional and is passed on
        // as returned, possibly null.
        String version = repoSection.getString("version");
        if (Strings.isNullOrEmpty(version)) {
            throw new IllegalStateException("No version specified for addon '" + repo.getName() + "' " + metaNode);
        }
        repo.setVersion(version);
        repo.setSupportedCoreVersion(repoSection.getString("supported-core-version"));
    }
}
