// The example console program: does the host's part, starting the stand-in server with a plug-in jar and acting as players from standard input.
package standin;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.logging.Level;

/**
 * Usage: {@code java -cp <stubs and libraries> standin.Example <serverFolder> <pluginJar> < input.txt}.
 * Input lines (each echoed as "> line" before its output; blank lines and # comments skipped):
 * <pre>
 * join &lt;player&gt;                         a player joins (offline-mode UUID)
 * quit &lt;player&gt;                         the player leaves
 * op &lt;player&gt;                           the player becomes an operator
 * &lt;player&gt; /&lt;command line&gt;             the player runs a command
 * console /&lt;command line&gt;              the console runs a command
 * &lt;player&gt; say &lt;text&gt;                  the player chats
 * &lt;player&gt; tab /&lt;partial command&gt;     the completions the player is offered (Tab), e.g. "Arthur tab /k nation s"
 * tp &lt;player&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt; [world]      the player teleports
 * tick [n]                              n ticks pass (default 1)
 * cancel &lt;event class&gt;                 another plug-in cancels every such event of the plug-in until the server stops
 * restart                               the server stops (the plug-in saves) and starts again in the same folder
 * listen &lt;event class&gt;                 another plug-in listens to the event class (full name), printing "[listener] &lt;event&gt;"
 *                                       each time one fires (until the server stops)
 * stop                                  the plug-in is disabled (it saves) and the program ends (so does end of input)
 * </pre>
 * Any other line goes to the world actions (standin.WorldActions); one they do not take prints "unknown input: line".
 * After each line one tick passes and started async tasks are awaited, so their output comes before the next line's.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: standin.Example <serverFolder> <pluginJar>");
            System.exit(2);
        }
        play(args, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        System.exit(0);
    }

    /** Runs the input lines against the server started in args[0] with the plug-in jar args[1]. */
    public static void play(String[] args, BufferedReader in) throws Exception {
        StandInServer server = start(args);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            say("> " + line);
            if (line.equals("stop")) break;
            if (line.equals("restart")) {
                server.shutdown();
                standin.plugins.OtherPlugins.getWebServer().stop();
                server = start(args);
                continue;
            }
            try {
                handle(server, line);
            } catch (NumberFormatException e) {
                say("bad number in: " + line);
            } catch (RuntimeException e) {
                server.getLogger().log(Level.SEVERE, "Input '" + line + "' failed", e);
            }
            server.settle();
        }
        server.shutdown();
        standin.plugins.OtherPlugins.getWebServer().stop();
    }

    /** Starts the server in the folder, loads the plug-in jar, then the jars in its plugins folder (add-ons), and enables them. */
    private static StandInServer start(String[] args) throws Exception {
        StandInServer server = StandInServer.start(Path.of(args[0]));
        standin.plugins.OtherPlugins.start(server);
        Plugin plugin = server.loadPlugin(Path.of(args[1]));
        Plugin[] inFolder = server.loadPlugins();
        server.enablePlugin(plugin);
        for (Plugin more : inFolder) server.enablePlugin(more);
        server.settle();
        return server;
    }

    private static void handle(StandInServer server, String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "join" -> {
                if (words.length == 2) server.join(words[1]);
                else unknown(server, line);
                return;
            }
            case "quit" -> {
                if (words.length == 2 && online(server, words[1]) != null) server.quit(words[1]);
                else if (words.length != 2) unknown(server, line);
                return;
            }
            case "op" -> {
                if (words.length == 2) server.op(words[1]);
                else unknown(server, line);
                return;
            }
            case "tick" -> {
                server.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                return;
            }
            case "tp" -> {
                if (words.length == 5 || words.length == 6) {
                    StandInPlayer player = online(server, words[1]);
                    if (player != null) {
                        player.teleport(server.location(words.length == 6 ? words[5] : player.getWorld().getName(),
                                Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                    }
                    return;
                }
            }
            case "cancel", "listen" -> {
                if (words.length == 2) {
                    listen(server, words[1], words[0].equals("cancel"));
                    return;
                }
            }
            case "console" -> {
                if (words.length > 1 && words[1].startsWith("/")) {
                    server.dispatchCommand(server.getConsoleSender(), line.substring(line.indexOf('/') + 1));
                    return;
                }
            }
            default -> {
                if (words.length > 2 && words[1].equals("tab") && words[2].startsWith("/")) {
                    StandInPlayer player = online(server, words[0]);
                    if (player != null) say("[" + player.getName() + "] (tab) " + String.join(", ",
                            server.tabComplete(player, line.substring(line.indexOf('/') + 1))));
                    return;
                }
                if (words.length > 1 && (words[1].startsWith("/") || words[1].equals("say"))) {
                    StandInPlayer player = online(server, words[0]);
                    if (player == null) return;
                    String rest = line.substring(words[0].length()).strip();
                    if (rest.startsWith("/")) server.dispatchCommand(player, rest.substring(1));
                    else server.chat(player, rest.substring(3).strip());
                    return;
                }
            }
        }
        if (!WorldActions.handle(server, line) && !standin.plugins.EconomyActions.handle(server, line)) unknown(server, line);
    }

    /** Registers a listener of the event class, found through the loaded plug-in jars' class loaders, that prints (or cancels) each event fired. */
    private static void listen(StandInServer server, String name, boolean cancel) {
        for (Plugin plugin : server.getPluginManager().getPlugins()) {
            if (plugin.getClass().getClassLoader() == Example.class.getClassLoader()) continue; // the stand-in plug-ins
            try {
                Class<? extends Event> type = Class.forName(name, true, plugin.getClass().getClassLoader()).asSubclass(Event.class);
                server.getPluginManager().registerEvent(type, new Listener() {
                }, cancel ? EventPriority.NORMAL : EventPriority.MONITOR, (listener, event) -> {
                    if (!type.isInstance(event)) return;
                    if (cancel) ((Cancellable) event).setCancelled(true);
                    else say("[listener] " + event.getEventName());
                }, plugin);
                return;
            } catch (ClassNotFoundException e) {
                // not this plug-in's
            }
        }
        unknown(server, (cancel ? "cancel " : "listen ") + name);
    }

    private static StandInPlayer online(StandInServer server, String name) {
        StandInPlayer player = server.getPlayerExact(name);
        if (player == null) say("player not online: " + name);
        return player;
    }

    private static void unknown(StandInServer server, String line) {
        say("unknown input: " + line);
    }

    private static void say(String text) {
        synchronized (StandInServer.class) {
            System.out.println(text);
            System.out.flush();
        }
    }
}
