// Stands in for the game server (org.bukkit.Server): one world, the console, players, plug-ins, commands, chat and the tick-based scheduler.
package standin;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import standin.inventory.StandInInventory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * The stand-in server: everything happens on the caller's thread (the "main thread") except async tasks.
 * Started with {@link #start(Path)}, which also makes it Bukkit's server.
 */
public final class StandInServer implements Server {
    private static final Pattern COLOR_CODES = Pattern.compile("(?i)[\u00A7&][0-9a-fk-orx]");
    private static final Logger LOGGER = createLogger();

    private final Path folder;
    private final Thread mainThread = Thread.currentThread();
    private int settledUpTo;
    private final StandInConsole console;
    private final StandInScheduler scheduler;
    private final SimplePluginManager pluginManager;
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> players = new ConcurrentHashMap<>();
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final List<Recipe> recipes = new CopyOnWriteArrayList<>();

    private StandInServer(Path folder) {
        this.folder = folder;
        this.console = new StandInConsole(this);
        this.scheduler = new StandInScheduler(LOGGER);
        this.pluginManager = new SimplePluginManager(this, folder.resolve("plugins").toFile());
        worlds.put("world", new StandInWorld(this, "world"));
        try {
            if (Files.exists(userCache())) {
                for (String line : Files.readAllLines(userCache())) {
                    String[] idName = line.split(" ", 2);
                    if (idName.length == 2) knownNames.put(UUID.fromString(idName[0]), idName[1]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The names of the players who ever joined, kept in the server folder as a real server does. */
    private Path userCache() {
        return folder.resolve("usercache.txt");
    }

    /** Starts a server in the folder (created if missing) with one world "world" and makes it Bukkit's server. */
    public static StandInServer start(Path serverFolder) {
        try {
            Files.createDirectories(serverFolder.resolve("plugins"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StandInServer server = new StandInServer(serverFolder.toAbsolutePath());
        Bukkit.setServer(server);
        server.getWorld().loadAround(server.getWorld().getSpawnLocation());
        return server;
    }

    private static Logger createLogger() {
        Logger logger = Logger.getLogger("StandInServer");
        logger.setUseParentHandlers(false);
        Handler handler = new ConsoleHandler() {
            @Override
            public synchronized void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                StringBuilder sb = new StringBuilder("[").append(record.getLevel().getName()).append("] ");
                sb.append(getFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    sb.append(System.lineSeparator()).append(trace.toString().stripTrailing());
                }
                synchronized (StandInServer.class) {
                    System.out.println(sb);
                    System.out.flush();
                }
            }
        };
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                return formatMessage(record);
            }
        });
        logger.addHandler(handler);
        return logger;
    }

    /** Removes colour and format codes (section sign or ampersand plus one code character). */
    public static String stripColors(String text) {
        return text == null ? null : COLOR_CODES.matcher(text).replaceAll("");
    }

    /** Prints "[who] line" for each line of the text, in one piece (output of players, the console and the example). */
    void print(String who, String text) {
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            if (sb.length() > 0) sb.append(System.lineSeparator());
            sb.append('[').append(who).append("] ").append(line);
        }
        synchronized (StandInServer.class) {
            System.out.println(sb);
            System.out.flush();
        }
    }

    public Path getFolder() {
        return folder;
    }

    // ---- plug-ins

    /** Loads a plug-in jar (see SimplePluginManager.loadPlugin(File)); data folder: serverFolder/plugins/&lt;name&gt;. */
    public Plugin loadPlugin(Path jar) throws InvalidPluginException, InvalidDescriptionException {
        return pluginManager.loadPlugin(jar.toFile());
    }

    /** Loads the plug-in jars in the server's plugins folder (see SimplePluginManager.loadPlugins(File)), as a server does at start. */
    public Plugin[] loadPlugins() {
        return pluginManager.loadPlugins(folder.resolve("plugins").toFile());
    }

    /** Loads the plug-in whose plugin.yml and classes are on this class loader (tests). */
    public Plugin loadPlugin(ClassLoader loader) throws InvalidPluginException, InvalidDescriptionException {
        return pluginManager.loadPlugin(loader);
    }

    /** Calls onEnable; a throw is printed and the plug-in disabled again. */
    public void enablePlugin(Plugin plugin) {
        pluginManager.enablePlugin(plugin);
    }

    public void disablePlugin(Plugin plugin) {
        pluginManager.disablePlugin(plugin);
    }

    /** As a server stops: disables every plug-in (last loaded first), then the players leave and the async pool stops. */
    public void shutdown() {
        pluginManager.disablePlugins();
        for (StandInPlayer player : new ArrayList<>(players.values())) quit(player.getName());
        scheduler.shutdown();
    }

    // ---- ticks

    /** Advances n ticks, running the sync tasks that come due. */
    public void tick(int n) {
        scheduler.tick(n);
    }

    /**
     * Lets what was just started finish: one tick, then waits (up to 5 s) for the async tasks scheduled since the last
     * settle() that are running or about to start, and ticks again while they left one-shot sync tasks or async tasks
     * for the next tick (at most 20 more ticks).
     */
    public synchronized void settle() {
        int after = settledUpTo;
        scheduler.tick(1);
        awaitAsync(after);
        for (int i = 0; i < 20 && scheduler.hasImmediateTasks(); i++) {
            scheduler.tick(1);
            awaitAsync(after);
        }
        settledUpTo = scheduler.getLastTaskId();
    }

    /**
     * Awaits the async tasks and the async stages of futures (e.g. thenRunAsync, run on other threads), which may
     * start more async tasks.
     */
    private void awaitAsync(int after) {
        for (int i = 0; i < 10; i++) {
            scheduler.awaitAsync(after, 5000);
            long end = System.currentTimeMillis() + 5000;
            boolean waited = false;
            while (futureStageRunning() && System.currentTimeMillis() < end) {
                waited = true;
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            if (!waited) return;
        }
    }

    private static boolean futureStageRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("java.util.concurrent.CompletableFuture$")
                        && (frame.getMethodName().equals("tryFire") || frame.getMethodName().equals("run"))) return true;
            }
        }
        return false;
    }

    // ---- players

    /** A player joins (UUID as an offline-mode server gives it) at the world spawn; fires PlayerJoinEvent. */
    public StandInPlayer join(String name) {
        StandInPlayer online = getPlayerExact(name);
        if (online != null) return online;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInWorld world = getWorld();
        StandInPlayer player = new StandInPlayer(this, world, world.getSpawnLocation(), name, id);
        player.setOp(ops.contains(name.toLowerCase(Locale.ROOT)));
        if (!name.equals(knownNames.put(id, name))) {
            try {
                Files.writeString(userCache(), id + " " + name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        players.put(id, player);
        world.addEntity(player);
        world.loadAround(player.getLocation());
        PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00A7e" + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) broadcastMessage(event.getJoinMessage());
        return player;
    }

    /** An online player leaves: PlayerQuitEvent, its open inventory closes, it leaves the world. */
    public void quit(String name) {
        StandInPlayer player = getPlayerExact(name);
        if (player == null) return;
        PlayerQuitEvent event = new PlayerQuitEvent(player, "\u00A7e" + name + " left the game");
        pluginManager.callEvent(event);
        player.closeInventory();
        players.remove(player.getUniqueId());
        player.setOnline(false);
        ((StandInWorld) player.getWorld()).removeEntity(player);
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) broadcastMessage(event.getQuitMessage());
    }

    /** Makes the player an operator (now if online, and whenever it joins). */
    public void op(String name) {
        ops.add(name.toLowerCase(Locale.ROOT));
        StandInPlayer player = getPlayerExact(name);
        if (player != null) player.setOp(true);
    }

    public StandInPlayer getPlayerExact(String name) {
        for (StandInPlayer player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** The online player with this name, else the one whose name starts with it (the shortest such). */
    @Override
    public StandInPlayer getPlayer(String name) {
        StandInPlayer exact = getPlayerExact(name);
        if (exact != null) return exact;
        StandInPlayer found = null;
        String prefix = name.toLowerCase(Locale.ROOT);
        for (StandInPlayer player : players.values()) {
            String n = player.getName().toLowerCase(Locale.ROOT);
            if (n.startsWith(prefix) && (found == null || n.length() < found.getName().length())) found = player;
        }
        return found;
    }

    @Override
    public StandInPlayer getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        List<StandInPlayer> list = new ArrayList<>(players.values());
        list.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return list;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer online = players.get(id);
        return online != null ? online : new StandInOfflinePlayer(this, id);
    }

    /** Every player that joined since the server started. */
    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return knownNames.keySet().stream().map(this::getOfflinePlayer).toArray(OfflinePlayer[]::new);
    }

    String getKnownName(UUID id) {
        return knownNames.get(id);
    }

    /** Sends a message to every online player and the console. */
    public int broadcastMessage(String message) {
        Collection<StandInPlayer> online = getOnlinePlayers();
        for (StandInPlayer player : online) player.sendMessage(message);
        console.sendMessage(message);
        return online.size();
    }

    /**
     * A player chats: a line starting with "/" is a command; otherwise AsyncPlayerChatEvent (recipients: everyone online)
     * and, unless cancelled, its formatted line goes to every recipient and the console.
     */
    public void chat(Player player, String text) {
        if (text.startsWith("/")) {
            dispatchCommand(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, text, new LinkedHashSet<>(getOnlinePlayers()));
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        for (Player recipient : event.getRecipients()) recipient.sendMessage(line);
        console.sendMessage(line);
    }

    // ---- commands

    /**
     * Runs a command line (without or with a leading "/") for the sender: the plug-in command of that name or alias,
     * or "Unknown command". A throw from the command is printed and the sender told.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ", -1);
        PluginCommand command = pluginManager.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            return true;
        } catch (RuntimeException e) {
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
            LOGGER.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), e.getCause() != null ? e.getCause() : e);
            return false;
        }
    }

    /** The completions of the last word of a command line (without or with "/") as the plug-in's tab completer gives them. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ", -1);
        PluginCommand command = pluginManager.getCommand(parts[0]);
        if (command == null || parts.length < 2) return new ArrayList<>();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // ---- Server

    /** The API level the stand-in follows; the system property standin.version sets another (e.g. 1.18.2-R0.1-SNAPSHOT). */
    @Override
    public String getBukkitVersion() {
        return System.getProperty("standin.version", "1.20.4-R0.1-SNAPSHOT");
    }

    /** The main thread is the one that started the server (it also ticks and takes the example's input). */
    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public StandInConsole getConsoleSender() {
        return console;
    }

    /** The world "world". */
    public StandInWorld getWorld() {
        return worlds.get("world");
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public StandInWorld getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new StandInBossBar(title, color, style, flags);
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size) {
        return createInventory(holder, size, "Chest");
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(holder, size, title);
    }

    @Override
    public BlockData createBlockData(String data) {
        return StandInBlockData.parse(data);
    }

    @Override
    public BlockData createBlockData(Material material) {
        return new StandInBlockData(material);
    }

    /** Adds a recipe; false if one with the same key is already there. */
    @Override
    public boolean addRecipe(Recipe recipe) {
        if (recipe instanceof Keyed keyed) {
            for (Recipe r : recipes) {
                if (r instanceof Keyed k && k.getKey().equals(keyed.getKey())) return false;
            }
        }
        return recipes.add(recipe);
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.removeIf(r -> r instanceof Keyed k && k.getKey().equals(key));
    }

    /** The recipes added so far, in order. */
    public List<Recipe> getRecipes() {
        return new ArrayList<>(recipes);
    }

    @Override
    public File getUpdateFolderFile() {
        return folder.resolve("plugins").resolve("update").toFile();
    }

    @Override
    public int getViewDistance() {
        return 10;
    }

    /** A location in a world of this server (the default world if worldName is null). */
    public Location location(String worldName, double x, double y, double z) {
        StandInWorld world = worldName == null ? getWorld() : getWorld(worldName);
        if (world == null) throw new IllegalArgumentException("No world named " + worldName);
        return new Location(world, x, y, z);
    }
}
