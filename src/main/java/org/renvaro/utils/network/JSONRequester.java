package org.renvaro.utils.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Future;

import org.renvaro.locale.LanguagePackDownloader;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.debugging.KingdomsDebug;

/**
 * Asks the language-pack repository's server (the base address of the setting
 * {@value LanguagePackDownloader#BASE_URL_PROPERTY}) for its commits, in the shape of a git host's
 * API: GET &lt;base&gt;commits/master gives {"sha": head}; GET &lt;base&gt;compare/BASE...HEAD gives
 * {"base_commit": {"sha"}, "files": [{"filename", "status"}]} with repository paths.
 */
public final class JSONRequester {
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/languagepacks/";
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private JSONRequester() {
    }

    /**
     * The head commit of the master branch, fetched asynchronously.
     */
    public static Future<String> getMasterSHA() {
        return Kingdoms.taskScheduler().supplyFuture(() -> {
            try {
                return fetchMasterSHA();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CompletionException(e);
            }
        });
    }

    private static String fetchMasterSHA() throws IOException, InterruptedException {
        return request("commits/master").getAsJsonObject().get("sha").getAsString();
    }

    /**
     * The files under the path (e.g. "resources/languages/fr/") added or modified between the
     * commit and the head of master, relative to the path. Blocks.
     */
    public static CommitDifference getDifference(String fromSha, String path) throws IOException, InterruptedException {
        String head = fetchMasterSHA();
        JsonObject comparison = request("compare/" + fromSha + "..." + head).getAsJsonObject();
        List<String> files = new ArrayList<>();
        for (JsonElement element : comparison.getAsJsonArray("files")) {
            JsonObject file = element.getAsJsonObject();
            String name = file.get("filename").getAsString();
            if (name.startsWith(path) && !"removed".equals(file.get("status").getAsString())) files.add(name.substring(path.length()));
        }
        String base = comparison.getAsJsonObject("base_commit").get("sha").getAsString();
        return new CommitDifference(base, head, files);
    }

    private static JsonElement request(String endpoint) throws IOException, InterruptedException {
        String base = System.getProperty(LanguagePackDownloader.BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (!base.endsWith("/")) base += '/';
        URI uri = URI.create(base + endpoint);
        KLogger.debug(KingdomsDebug.DOWNLOAD, () -> "Requesting " + uri);

        HttpRequest request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(30))
                .header("Accept", "application/json").GET().build();
        HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) throw new IOException("HTTP " + response.statusCode() + " for " + uri);
        return JsonParser.parseString(response.body());
    }
}
