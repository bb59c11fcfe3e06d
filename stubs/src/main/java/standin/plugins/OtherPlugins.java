// The outside world of the example: the stand-in web server for the remote addresses and stand-in plug-ins the plug-in hooks into.
package standin.plugins;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;
import standin.web.StandInWebServer;

/**
 * Started by the example before the plug-in loads:
 * <ul>
 * <li>the web server (standin.web.StandInWebServer) serving the folder of system property standin.web.folder
 * (default example/web) on port standin.web.port (default 0: any free port), recording requests in
 * &lt;server folder&gt;/web-requests.log; the plug-in's address properties (kingdoms.*.url) are pointed at it
 * unless already set;</li>
 * <li>the plug-ins named in system property standin.plugins (default Vault,PlaceholderAPI,MVdWPlaceholderAPI):
 * Vault with the in-memory economy (MemoryEconomy), any other name as an empty plug-in of that name.
 * A plug-in not named is absent.</li>
 * </ul>
 */
public final class OtherPlugins {
    private static StandInWebServer web;

    private OtherPlugins() {
    }

    public static StandInWebServer getWebServer() {
        return web;
    }

    public static void start(StandInServer server) {
        try {
            web = StandInWebServer.start(Path.of(System.getProperty("standin.web.folder", "example/web")),
                    server.getFolder().resolve("web-requests.log"), Integer.getInteger("standin.web.port", 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String base = web.getBaseURL();
        point("kingdoms.addons.url", base + "/addons/addon-meta.yml");
        point("kingdoms.updates.url", base + "/updates/version.json");
        point("kingdoms.updates.download.url", base + "/maven/");
        point("kingdoms.languagepacks.url", base + "/languagepacks/");
        point("kingdoms.metrics.url", base + "/metrics");

        for (String name : System.getProperty("standin.plugins", "Vault,PlaceholderAPI,MVdWPlaceholderAPI").split(",")) {
            if (name.isBlank()) continue;
            String main = name.equals("Vault") ? EconomyPlugin.class.getName() : EmptyPlugin.class.getName();
            try {
                Plugin plugin = server.loadPlugin(new DescriptionLoader("name: " + name + "\nversion: stand-in\nmain: " + main + '\n'));
                server.enablePlugin(plugin);
            } catch (InvalidPluginException | InvalidDescriptionException | IOException e) {
                throw new IllegalStateException("Cannot load the stand-in plug-in " + name, e);
            }
        }
    }

    /** The properties set here (re-pointed at each start, since the port changes); others are left as set. */
    private static final java.util.Set<String> pointed = new java.util.HashSet<>();

    private static void point(String property, String url) {
        if (System.getProperty(property) == null || pointed.contains(property)) {
            System.setProperty(property, url);
            pointed.add(property);
        }
    }

    /** Offers one plugin.yml; classes come from this module. */
    private static final class DescriptionLoader extends ClassLoader {
        private final URL description;

        DescriptionLoader(String yml) throws IOException {
            super(OtherPlugins.class.getClassLoader());
            Path file = Files.createTempFile("plugin", ".yml");
            file.toFile().deleteOnExit();
            Files.writeString(file, yml);
            description = file.toUri().toURL();
        }

        @Override
        public URL getResource(String name) {
            return name.equals("plugin.yml") ? description : super.getResource(name);
        }
    }
}
