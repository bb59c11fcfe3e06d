// Stands in for the remote servers the plug-in reaches (add-on meta and downloads, version check and plug-in download, language packs, metrics), serving files from a local folder.
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

/**
 * An HTTP server on 127.0.0.1. Every request is recorded (in memory and as lines appended to the log file):
 * "METHOD /path?query", followed for a request with a body by "  body: text" (gzip bodies unpacked).
 * <pre>
 * GET  /languagepacks/commits/master            {"sha": the text of languagepacks/master}
 * GET  /languagepacks/compare/BASE...HEAD       {"base_commit":{"sha"},"files":[{"filename","status"}]}: the files under
 *                                               languagepacks/HEAD/ added, modified or removed compared with
 *                                               languagepacks/BASE/ (a missing BASE folder, such as git's empty tree, has none)
 * GET  /any/path                                the file under the folder (the query is ignored); in .yml and .json
 *                                               files "{server}" is replaced by this server's address; 404 when absent
 * POST /any/path                                recorded only; answers 200 "{}"
 * </pre>
 */
public final class StandInWebServer {
    private final HttpServer server;
    private final Path folder;
    private final Path log;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInWebServer(Path folder, Path log, int port) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        this.log = log;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in web server");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** Starts serving the folder on the port (0: any free port). */
    public static StandInWebServer start(Path folder, Path log, int port) throws IOException {
        StandInWebServer web = new StandInWebServer(folder, log, port);
        web.server.start();
        return web;
    }

    /** The address, e.g. "http://127.0.0.1:8765" (no trailing slash). */
    public String getBaseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests received so far, as recorded in the log. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String record = exchange.getRequestMethod() + ' ' + uri.getRawPath() + (uri.getRawQuery() == null ? "" : '?' + uri.getRawQuery());
            if (body.length > 0) record += "\n  body: " + bodyText(exchange, body);
            record(record);

            if (exchange.getRequestMethod().equals("POST")) {
                send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = uri.getPath();
            if (path.equals("/languagepacks/commits/master")) {
                String sha = Files.readString(folder.resolve("languagepacks/master")).trim();
                send(exchange, 200, ("{\"sha\":" + quote(sha) + '}').getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/languagepacks/compare/") && path.contains("...")) {
                String[] shas = path.substring("/languagepacks/compare/".length()).split("\\.\\.\\.", 2);
                send(exchange, 200, compare(shas[0], shas[1]).getBytes(StandardCharsets.UTF_8));
            } else {
                Path file = folder.resolve(path.substring(1)).normalize();
                if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                byte[] content = Files.readAllBytes(file);
                String name = file.getFileName().toString();
                if (name.endsWith(".yml") || name.endsWith(".json")) {
                    content = new String(content, StandardCharsets.UTF_8).replace("{server}", getBaseURL()).getBytes(StandardCharsets.UTF_8);
                }
                send(exchange, 200, content);
            }
        } catch (IOException | RuntimeException e) {
            record("  failed: " + e);
            if (exchange.getResponseCode() == -1) send(exchange, 400, new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private String compare(String base, String head) throws IOException {
        Path baseFolder = commitFolder(base), headFolder = commitFolder(head);
        TreeSet<String> names = new TreeSet<>(files(baseFolder));
        names.addAll(files(headFolder));
        StringBuilder files = new StringBuilder();
        for (String name : names) {
            Path before = baseFolder.resolve(name), after = headFolder.resolve(name);
            String status;
            if (!Files.isRegularFile(before)) status = "added";
            else if (!Files.isRegularFile(after)) status = "removed";
            else if (!Arrays.equals(Files.readAllBytes(before), Files.readAllBytes(after))) status = "modified";
            else continue;
            if (files.length() > 0) files.append(',');
            files.append("{\"filename\":").append(quote(name)).append(",\"status\":\"").append(status).append("\"}");
        }
        return "{\"base_commit\":{\"sha\":" + quote(base) + "},\"files\":[" + files + "]}";
    }

    /** A JSON string. */
    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') quoted.append('\\').append(c);
            else if (c < ' ') quoted.append(String.format("\\u%04x", (int) c));
            else quoted.append(c);
        }
        return quoted.append('"').toString();
    }

    private Path commitFolder(String sha) {
        Path commit = folder.resolve("languagepacks").resolve(sha).normalize();
        if (!commit.startsWith(folder.resolve("languagepacks"))) throw new IllegalArgumentException("bad commit " + sha);
        return commit;
    }

    /** The files under the folder, as '/'-separated paths relative to it. */
    private static List<String> files(Path root) throws IOException {
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).map(file -> root.relativize(file).toString().replace('\\', '/')).toList();
        }
    }

    private static String bodyText(HttpExchange exchange, byte[] body) throws IOException {
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, byte[] content) throws IOException {
        exchange.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private void record(String text) {
        requests.add(text);
        synchronized (this) {
            try {
                Files.writeString(log, text + '\n', StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                System.err.println("stand-in web server: cannot write " + log + ": " + e.getMessage());
            }
        }
    }
}
