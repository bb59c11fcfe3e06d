package org.renvaro.locale;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.network.CommitDifference;
import org.renvaro.utils.network.JSONRequester;

/**
 * Downloads the files of one language pack into its folder, one request per file:
 * GET &lt;base&gt;/&lt;commit&gt;/resources/languages/&lt;lang&gt;/&lt;file&gt;, where the base address is the
 * setting (system property) {@value #BASE_URL_PROPERTY}, by default the local stand-in server.
 * Once no file failed the commit is recorded and the pack is reloaded.
 */
public final class LanguagePackDownloader {
    public static final String BASE_URL_PROPERTY = "kingdoms.languagepacks.url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/languagepacks/";
    /**
     * Git's empty tree: the difference from it lists every file of a pack (a fresh install).
     */
    public static final String EMPTY_TREE_SHA = "4b825dc642cb6eb9a060e54bf8d69288fbee4904";
    private static final int ATTEMPTS = 3;
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private final SupportedLanguage language;
    private final List<Downloader> downloaders = new ArrayList<>();
    private String commit;
    private Consumer<Downloader> listener = downloader -> {
    };

    public LanguagePackDownloader(SupportedLanguage language) {
        this.language = language;
    }

    /**
     * The files to download: those changed in the difference, or every file of the pack when it is
     * null. Asks the language-pack server, so it blocks.
     */
    public void update(CommitDifference difference) {
        if (difference == null) {
            try {
                difference = JSONRequester.getDifference(EMPTY_TREE_SHA, "resources/languages/" + language.getLowerCaseName() + '/');
            } catch (Exception e) {
                throw new IllegalStateException("Could not list the files of the " + language + " language pack", e);
            }
        }
        commit = difference.getHeadSHA();
        downloaders.clear();
        for (String file : difference.getFiles()) downloaders.add(new Downloader(file));
    }

    public int getTotalFiles() {
        return downloaders.size();
    }

    /**
     * Called on every change of a file's state, from the download threads.
     */
    public void onFileStateChange(Consumer<Downloader> listener) {
        this.listener = listener;
    }

    public CompletableFuture<Void> downloadAsync() {
        CompletableFuture<?>[] futures = new CompletableFuture<?>[downloaders.size()];
        for (int i = 0; i < futures.length; i++) futures[i] = Kingdoms.taskScheduler().runFuture(downloaders.get(i)::download);
        return CompletableFuture.allOf(futures).thenRun(this::finish);
    }

    private void finish() {
        for (Downloader downloader : downloaders) {
            if (downloader.state != DownloadState.DONE) {
                KLogger.warn("The " + language + " language pack was not fully downloaded; it stays at its previous commit");
                LanguageManager.reload(language);
                return;
            }
        }
        try {
            Files.createDirectories(language.getFolder());
            Files.writeString(language.getFolder().resolve(SupportedLanguage.COMMIT_FILE), commit, StandardCharsets.UTF_8);
        } catch (IOException e) {
            KLogger.error("Could not record the commit of the " + language + " language pack: " + e.getMessage());
        }
        LanguageManager.reload(language);
    }

    /**
     * The files by their final state.
     */
    public Map<DownloadState, Collection<Downloader>> getDownloads() {
        Map<DownloadState, Collection<Downloader>> results = new EnumMap<>(DownloadState.class);
        for (Downloader downloader : downloaders) {
            if (downloader.state != null) results.computeIfAbsent(downloader.state, state -> new ArrayList<>()).add(downloader);
        }
        return results;
    }

    private String getURL(String file) {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (!base.endsWith("/")) base += '/';
        return base + commit + "/resources/languages/" + language.getLowerCaseName() + '/' + file;
    }

    /**
     * One file of the pack.
     */
    public final class Downloader {
        private final String file;
        private volatile DownloadState state;

        Downloader(String file) {
            this.file = file;
        }

        public String getFile() {
            return file;
        }

        public DownloadState getState() {
            return state;
        }

        private void setState(DownloadState state) {
            this.state = state;
            listener.accept(this);
        }

        /**
         * Connection failures are retried; a file missing on the server is NOT_FOUND; any other
         * answer, or a file that cannot be written, is FAILED_CRITICAL.
         */
        void download() {
            Path folder = language.getFolder().normalize();
            Path target = folder.resolve(file).normalize();
            if (!target.startsWith(folder)) {
                setState(DownloadState.FAILED_CRITICAL);
                return;
            }

            for (int attempt = 1; ; attempt++) {
                try {
                    HttpRequest request = HttpRequest.newBuilder(URI.create(getURL(file))).timeout(Duration.ofSeconds(30)).GET().build();
                    HttpResponse<byte[]> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofByteArray());
                    if (response.statusCode() == 404) {
                        setState(DownloadState.NOT_FOUND);
                    } else if (response.statusCode() != 200) {
                        KLogger.warn("Language pack file " + file + ": HTTP " + response.statusCode());
                        setState(DownloadState.FAILED_CRITICAL);
                    } else {
                        Files.createDirectories(target.getParent());
                        Files.write(target, response.body());
                        setState(DownloadState.DONE);
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    setState(DownloadState.FAILED_CRITICAL);
                    return;
                } catch (IOException | IllegalArgumentException e) {
                    if (attempt >= ATTEMPTS) {
                        KLogger.warn("Could not download language pack file " + file + ": " + e.getMessage());
                        setState(DownloadState.FAILED_RETRYING);
                        return;
                    }
                    setState(DownloadState.RETRYING);
                }
            }
        }
    }

    public enum DownloadState {
        DONE,
        /**
         * Failed after every retry.
         */
        FAILED_RETRYING,
        FAILED_CRITICAL,
        NOT_FOUND,
        /**
         * Failed, tried again.
         */
        RETRYING
    }
}
