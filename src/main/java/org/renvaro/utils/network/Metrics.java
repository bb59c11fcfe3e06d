/*
 * Reads the opt-out settings once at construction and schedules repeated submissions on the server
 * scheduler only when they allow it. Each submission gathers chart data and server facts into one
 * JSON object on the server thread, then hands it to the plugin's async executor, where it is
 * gzip-compressed and posted. Charts can be added at any time after construction; their list is
 * copy-on-write, so a submission iterates a snapshot while another thread adds. A chart that
 * throws or has no value is left out rather than failing the whole submission.
 */
package org.renvaro.utils.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.bukkit.Bukkit;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.debugging.KingdomsDebug;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;

/**
 * Usage statistics in the bStats format: every 30 minutes (first 3 minutes after start) the
 * charts are collected on the server thread and posted, gzip-compressed JSON, to the address of
 * the setting {@value #URL_PROPERTY}. Server owners opt out with "enabled: false" in
 * plugins/bStats/config.yml, created on first start with a random server id.
 */
public final class Metrics {
    /**
     * A system property with this name overrides the default endpoint; it is read on every send,
     * so a change takes effect on the next submission.
     */
    public static final String URL_PROPERTY = "kingdoms.metrics.url";
    private static final String DEFAULT_URL = "https://bStats.org/api/v2/data/bukkit";
    private static final String METRICS_VERSION = "3.0.2";

    private final Kingdoms plugin;
    private final int serviceId;
    private final List<CustomChart> charts = new CopyOnWriteArrayList<>();
    private String serverUUID;
    private boolean logFailedRequests;

    public Metrics(Kingdoms plugin, int serviceId) {
        this.plugin = plugin;
        this.serviceId = serviceId;
        // When metrics are disabled or the settings cannot be read, no task is scheduled and the
        // instance does nothing further.
        if (!loadConfig()) return;
        // Delays are in server ticks at 20 per second: 20*60*3 = 3600 ticks is 3 minutes, and
        // 20*60*30 = 36000 ticks is 30 minutes.
        Bukkit.getScheduler().runTaskTimer(plugin, this::submitData, 20L * 60 * 3, 20L * 60 * 30);
    }

    /**
     * @return whether metrics are enabled.
     */
    private boolean loadConfig() {
        // The parent of this plugin's data folder is the plugins directory, so the file lies
        // outside this plugin's own folder.
        Path config = plugin.getDataFolder().toPath().toAbsolutePath().getParent().resolve("bStats").resolve("config.yml");
        try {
            if (!Files.exists(config)) {
                Files.createDirectories(config.getParent());
                Files.writeString(config, "# Anonymous plugin usage statistics (bStats). Set enabled to false to opt out.\n"
                        + "enabled: true\nserverUuid: \"" + UUID.randomUUID() + "\"\nlogFailedRequests: false\n");
            }
            // An empty or non-mapping document makes loaded something other than a Map, which the
            // next line treats as disabled.
            Object loaded = new Load(LoadSettings.builder().build()).loadFromString(Files.readString(config));
            if (!(loaded instanceof Map<?, ?> settings)) return false;
            // A missing serverUuid becomes the text "null" through String.valueOf.
            serverUUID = String.valueOf(settings.get("serverUuid"));
            // Only a YAML boolean true turns logging on; a missing key or a quoted "true" leaves
            // it off.
            logFailedRequests = Boolean.TRUE.equals(settings.get("logFailedRequests"));
            // Metrics stay on unless enabled is exactly boolean false, so a missing or misspelled
            // value keeps them on.
            return !Boolean.FALSE.equals(settings.get("enabled"));
        } catch (IOException | RuntimeException e) {
            KLogger.warn("Could not read the metrics settings " + config + ": " + e.getMessage());
            return false;
        }
    }

    public void addCustomChart(CustomChart chart) {
        charts.add(chart);
    }

    private void submitData() {
        JsonArray customCharts = new JsonArray();
        // Chart callables run here, on the server thread, so they may read Bukkit state; a null
        // result drops the chart from this submission.
        for (CustomChart chart : charts) {
            JsonObject json = chart.getRequestJsonObject(logFailedRequests);
            if (json != null) customCharts.add(json);
        }
        JsonObject service = new JsonObject();
        service.addProperty("pluginVersion", plugin.getDescription().getVersion());
        service.addProperty("id", serviceId);
        service.add("customCharts", customCharts);

        JsonObject data = new JsonObject();
        data.addProperty("playerAmount", Bukkit.getOnlinePlayers().size());
        data.addProperty("bukkitVersion", Bukkit.getBukkitVersion());
        data.addProperty("javaVersion", System.getProperty("java.version"));
        data.addProperty("osName", System.getProperty("os.name"));
        data.addProperty("osArch", System.getProperty("os.arch"));
        data.addProperty("osVersion", System.getProperty("os.version"));
        data.addProperty("coreCount", Runtime.getRuntime().availableProcessors());
        data.add("service", service);
        data.addProperty("serverUUID", serverUUID);
        data.addProperty("metricsVersion", METRICS_VERSION);

        // Only the network work leaves the server thread; data is fully built before the hand-off
        // and not touched afterwards.
        Kingdoms.taskScheduler().async().execute(() -> {
            try {
                sendData(data);
            } catch (IOException e) {
                if (logFailedRequests) KLogger.warn("Could not submit the metrics of " + plugin.getName() + ": " + e.getMessage());
            }
        });
    }

    private static void sendData(JsonObject data) throws IOException {
        URL url = new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL));
        KLogger.debug(KingdomsDebug.DOWNLOAD, () -> "Sending metrics to " + url + ": " + data);
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // Closing the gzip stream before toByteArray writes the gzip trailer; reading the bytes
        // earlier would give a truncated body.
        try (GZIPOutputStream gzip = new GZIPOutputStream(compressed)) {
            gzip.write(data.toString().getBytes(StandardCharsets.UTF_8));
        }

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.addRequestProperty("Accept", "application/json");
        connection.addRequestProperty("Connection", "close");
        connection.addRequestProperty("Content-Encoding", "gzip");
        connection.addRequestProperty("Content-Type", "application/json");
        connection.addRequestProperty("User-Agent", "Metrics-Service/1");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(compressed.toByteArray());
        }
        int code = connection.getResponseCode();
        connection.getInputStream().close();
        // Any 2xx passes: 204 / 100 is 2, while 301 / 100 is 3 and throws. For codes of 400 and
        // up, getInputStream on the line above already throws.
        if (code / 100 != 2) throw new IOException("HTTP " + code);
    }

    /**
     * A chart: {"chartId": id, "data": data}; left out when its data is null (no value).
     */
    public abstract static class CustomChart {
        private final String chartId;

        protected CustomChart(String chartId) {
            if (chartId == null) throw new IllegalArgumentException("chartId must not be null");
            this.chartId = chartId;
        }

        /**
         * Any exception from getChartData, checked or not, is caught, so one broken chart only
         * removes itself from the submission.
         */
        private JsonObject getRequestJsonObject(boolean logErrors) {
            JsonObject data;
            try {
                data = getChartData();
            } catch (Exception e) {
                if (logErrors) KLogger.warn("Failed to get data for custom chart with id " + chartId + ": " + e);
                return null;
            }
            if (data == null) return null;
            JsonObject chart = new JsonObject();
            chart.addProperty("chartId", chartId);
            chart.add("data", data);
            return chart;
        }

        protected abstract JsonObject getChartData() throws Exception;
    }

    /**
     * One number over time; 0 counts as no value.
     */
    public static class SingleLineChart extends CustomChart {
        private final Callable<Integer> callable;

        public SingleLineChart(String chartId, Callable<Integer> callable) {
            super(chartId);
            this.callable = callable;
        }

        @Override
        protected JsonObject getChartData() throws Exception {
            Integer value = callable.call();
            // Both null and 0 give no chart entry, so a count of zero is omitted rather than sent
            // as 0.
            if (value == null || value == 0) return null;
            JsonObject data = new JsonObject();
            data.addProperty("value", value);
            return data;
        }
    }

    /**
     * A pie of values, each split into a second pie; no entries counts as no value.
     */
    public static class DrilldownPie extends CustomChart {
        private final Callable<Map<String, Map<String, Integer>>> callable;

        public DrilldownPie(String chartId, Callable<Map<String, Map<String, Integer>>> callable) {
            super(chartId);
            this.callable = callable;
        }

        @Override
        protected JsonObject getChartData() throws Exception {
            Map<String, Map<String, Integer>> map = callable.call();
            if (map == null || map.isEmpty()) return null;
            JsonObject values = new JsonObject();
            for (Map.Entry<String, Map<String, Integer>> entry : map.entrySet()) {
                JsonObject inner = new JsonObject();
                entry.getValue().forEach(inner::addProperty);
                // Inner maps with no entries are dropped: {"a": {}, "b": {"x": 2}} gives values
                // {"b": {"x": 2}}, and if every inner map is empty the next check returns null.
                if (inner.size() > 0) values.add(entry.getKey(), inner);
            }
            if (values.size() == 0) return null;
            JsonObject data = new JsonObject();
            data.add("values", values);
            return data;
        }
    }
}
