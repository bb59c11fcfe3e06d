// Stands in for org.bukkit.plugin.SimplePluginManager (with the jar loading of JavaPluginLoader and the server's command map).
package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

public class SimplePluginManager implements PluginManager {
    private final Server server;
    private final File pluginsFolder;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commandMap = new ConcurrentHashMap<>();
    private final Map<String, PermissionDefault> permissionDefaults = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Boolean>> permissionChildren = new ConcurrentHashMap<>();
    private boolean useTimings;

    public SimplePluginManager(Server server, File pluginsFolder) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
    }

    // ---- loading, enabling, disabling

    /**
     * Loads a plug-in jar: reads its plugin.yml, puts the jar and its plugin.yml libraries (found in the local Maven
     * repository: system property maven.repo.local, else ~/.m2/repository) on a new class loader, creates the main
     * class and calls onLoad.
     */
    @Override
    public synchronized Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException {
        Set<String> classes = new HashSet<>();
        PluginDescriptionFile description = describe(file, classes);
        List<URL> urls = new ArrayList<>();
        try {
            urls.add(file.toURI().toURL());
            for (String library : description.getLibraries()) urls.add(resolveLibrary(library).toUri().toURL());
        } catch (MalformedURLException e) {
            throw new InvalidPluginException(e);
        }
        List<PluginClassLoader> depends = new ArrayList<>();
        for (String dependency : description.getDepend()) {
            if (plugins.get(dependency) != null && plugins.get(dependency).getClass().getClassLoader() instanceof PluginClassLoader l) depends.add(l);
        }
        ClassLoader loader = new PluginClassLoader(urls.toArray(new URL[0]), classes, depends);
        return load(description, loader, file);
    }

    /** The jar's plugin.yml; its entry names go into entries. */
    private static PluginDescriptionFile describe(File file, Set<String> entries) throws InvalidPluginException, InvalidDescriptionException {
        try (JarFile jar = new JarFile(file)) {
            jar.stream().forEach(e -> entries.add(e.getName()));
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            try (InputStream in = jar.getInputStream(entry)) {
                return new PluginDescriptionFile(in);
            }
        } catch (IOException e) {
            throw new InvalidPluginException(e);
        }
    }

    /**
     * Loads the plug-in jars in the folder, as a server does at start: each after the plug-ins it depends on (loaded
     * before or among these); one that cannot load, or whose dependencies never load, is reported and left out.
     */
    public synchronized Plugin[] loadPlugins(File directory) {
        Map<File, PluginDescriptionFile> waiting = new LinkedHashMap<>();
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".jar"));
        if (files != null) Arrays.sort(files);
        for (File file : files == null ? new File[0] : files) {
            try {
                waiting.put(file, describe(file, new HashSet<>()));
            } catch (InvalidPluginException | InvalidDescriptionException e) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + file + "' in folder '" + directory + "'", e);
            }
        }
        List<Plugin> loaded = new ArrayList<>();
        for (boolean progress = true; progress; ) {
            progress = false;
            for (Iterator<Map.Entry<File, PluginDescriptionFile>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<File, PluginDescriptionFile> e = it.next();
                // Only depend orders the loading here; Bukkit also waits on softdepend and
                // loadbefore entries when ordering plug-ins.
                if (!plugins.keySet().containsAll(e.getValue().getDepend())) continue;
                it.remove();
                progress = true;
                try {
                    loaded.add(loadPlugin(e.getKey()));
                } catch (InvalidPluginException | InvalidDescriptionException ex) {
                    server.getLogger().log(Level.SEVERE, "Could not load '" + e.getKey() + "' in folder '" + directory + "'", ex);
                }
            }
        }
        waiting.forEach((file, description) -> server.getLogger().severe("Could not load '" + file + "' in folder '" + directory
                + "': Unknown dependency " + String.join(", ", description.getDepend())));
        return loaded.toArray(new Plugin[0]);
    }

    /**
     * A plug-in's own classes come from its jar even when the server's class path has them too (tests), so each
     * load of the plug-in starts afresh; the classes of the plug-ins it depends on come from theirs; everything
     * else comes from the server first.
     */
    private static final class PluginClassLoader extends URLClassLoader {
        private final Set<String> entries;
        private final List<PluginClassLoader> depends;

        PluginClassLoader(URL[] urls, Set<String> entries, List<PluginClassLoader> depends) {
            super(urls, SimplePluginManager.class.getClassLoader());
            this.entries = entries;
            this.depends = depends;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            String entry = name.replace('.', '/') + ".class";
            // Looks only in the class loaders of depend plug-ins; Bukkit's loader also finds
            // classes of any other loaded plug-in.
            for (PluginClassLoader depend : depends) if (depend.entries.contains(entry)) return depend.loadClass(name, resolve);
            // Own classes load child-first here, whereas Bukkit's plug-in class loader asks the
            // server's class loader first.
            if (!entries.contains(entry)) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> type = findLoadedClass(name);
                if (type == null) type = findClass(name);
                if (resolve) resolveClass(type);
                return type;
            }
        }
    }

    /** Loads a plug-in whose classes and plugin.yml are already on the given class loader (tests). */
    public synchronized Plugin loadPlugin(ClassLoader loader) throws InvalidPluginException, InvalidDescriptionException {
        URL url = loader.getResource("plugin.yml");
        if (url == null) throw new InvalidDescriptionException("plugin.yml not found on the class loader");
        PluginDescriptionFile description;
        try (InputStream in = url.openStream()) {
            description = new PluginDescriptionFile(in);
        } catch (IOException e) {
            throw new InvalidPluginException(e);
        }
        return load(description, loader, null);
    }

    /**
     * Only finds the named jar already in the local Maven repository; Bukkit downloads each
     * library and its transitive dependencies with Maven Resolver.
     */
    private static Path resolveLibrary(String coordinates) throws InvalidPluginException {
        String[] parts = coordinates.split(":");
        if (parts.length < 3) throw new InvalidPluginException("Library '" + coordinates + "' is not group:artifact:version");
        String repo = System.getProperty("maven.repo.local");
        Path root = repo != null && !repo.isBlank() ? Paths.get(repo) : Paths.get(System.getProperty("user.home"), ".m2", "repository");
        String group = parts[0], artifact = parts[1], version = parts[parts.length - 1];
        String classifier = parts.length > 3 ? "-" + parts[2] : "";
        Path jar = root.resolve(group.replace('.', '/')).resolve(artifact).resolve(version)
                .resolve(artifact + "-" + version + classifier + ".jar");
        if (!jar.toFile().isFile()) throw new InvalidPluginException("Library " + coordinates + " not found at " + jar);
        return jar;
    }

    private Plugin load(PluginDescriptionFile description, ClassLoader loader, File file) throws InvalidPluginException {
        if (plugins.containsKey(description.getName())) {
            throw new InvalidPluginException("A plugin named " + description.getName() + " is already loaded");
        }
        for (String dependency : description.getDepend()) {
            // Bukkit throws UnknownDependencyException, an unchecked exception, for a missing
            // dependency instead of InvalidPluginException.
            if (!plugins.containsKey(dependency)) throw new InvalidPluginException("Unknown dependency " + dependency);
        }
        JavaPlugin plugin;
        try {
            Class<?> main = Class.forName(description.getMain(), true, loader);
            plugin = main.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            throw new InvalidPluginException("Cannot find main class '" + description.getMain() + "'", e);
        } catch (ClassCastException e) {
            throw new InvalidPluginException("main class '" + description.getMain() + "' does not extend JavaPlugin", e);
        } catch (ReflectiveOperationException e) {
            throw new InvalidPluginException("Cannot create main class '" + description.getMain() + "'",
                    e instanceof InvocationTargetException ite ? ite.getCause() : e);
        }
        plugin.init(server, description, new File(pluginsFolder, description.getName()), file, loader);
        // Permissions are registered at load and a duplicate overwrites the earlier default;
        // Bukkit's server adds them when enabling the plug-in and only warns about one already
        // registered.
        for (Map.Entry<String, Map<String, Object>> e : description.getPermissions().entrySet()) {
            Map<String, Object> settings = e.getValue();
            PermissionDefault def = settings.get("default") == null ? null : PermissionDefault.getByName(settings.get("default").toString());
            permissionDefaults.put(e.getKey().toLowerCase(Locale.ROOT), def == null ? description.getPermissionDefault() : def);
            if (settings.get("children") instanceof Map<?, ?> children) {
                Map<String, Boolean> map = new LinkedHashMap<>();
                children.forEach((k, v) -> map.put(k.toString().toLowerCase(Locale.ROOT), !Boolean.FALSE.equals(v)));
                permissionChildren.put(e.getKey().toLowerCase(Locale.ROOT), map);
            }
        }
        plugins.put(description.getName(), plugin);
        server.getLogger().info("[" + description.getName() + "] Loading " + description.getFullName());
        try {
            // Bukkit's loadPlugin does not call onLoad; the server calls it for each plug-in after
            // loadPlugins returns.
            plugin.onLoad();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while loading " + description.getFullName() + " (Is it up to date?)", t);
        }
        return plugin;
    }

    @Override
    public synchronized void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        for (PluginCommand command : javaPlugin.getCommands()) {
            String prefix = plugin.getName().toLowerCase(Locale.ROOT) + ":";
            for (String label : labels(command)) {
                commandMap.putIfAbsent(label, command);
                commandMap.put(prefix + label, command);
            }
        }
        server.getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        try {
            // No PluginEnableEvent is fired, unlike Bukkit, which calls one after the plug-in is
            // enabled.
            javaPlugin.setEnabled(true);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", t);
            disablePlugin(plugin);
        }
    }

    @Override
    public synchronized void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        server.getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        // No PluginDisableEvent is fired, unlike Bukkit, which calls one when disabling the
        // plug-in.
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
        // Bukkit leaves a disabled plug-in's commands in the command map, where running one fails
        // because the plug-in is disabled.
        commandMap.values().removeIf(command -> command.getPlugin() == plugin);
    }

    @Override
    public void disablePlugins() {
        List<Plugin> list = new ArrayList<>(plugins.values());
        for (int i = list.size() - 1; i >= 0; i--) disablePlugin(list.get(i));
    }

    @Override
    public Plugin getPlugin(String name) {
        // Bukkit looks the name up with spaces replaced by underscores.
        return plugins.get(name);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.containsValue(plugin) && plugin.isEnabled();
    }

    // ---- commands

    private static Set<String> labels(PluginCommand command) {
        Set<String> labels = new LinkedHashSet<>();
        labels.add(command.getName().toLowerCase(Locale.ROOT));
        for (String alias : command.getAliases()) labels.add(alias.toLowerCase(Locale.ROOT));
        return labels;
    }

    /** The command of an enabled plug-in registered under this label or alias, or null. */
    public PluginCommand getCommand(String label) {
        return commandMap.get(label.toLowerCase(Locale.ROOT));
    }

    // ---- events

    @Override
    public void callEvent(Event event) {
        // Unlike Bukkit, neither rejects an asynchronous event called on the main thread nor
        // synchronizes the calling of synchronous events.
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) continue;
            try {
                registration.callEvent(event);
            } catch (Throwable t) {
                Throwable cause = t instanceof EventException && t.getCause() != null ? t.getCause() : t;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getDescription().getFullName(), cause);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException here rather than IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) methods.add(m);
        for (Method m : listener.getClass().getDeclaredMethods()) methods.add(m);
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new EventException(e);
                }
            };
            registerEvent(eventClass, listener, handler.priority(), executor, plugin, handler.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor,
                              Plugin plugin, boolean ignoreCancelled) {
        // Bukkit throws IllegalPluginAccessException for a disabled plug-in, and registers a
        // TimedRegisteredListener when timings are on; the useTimings flag changes nothing here.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + event + " while not enabled");
        getHandlerList(event).register(new RegisteredListener(event, listener, executor, priority, plugin, ignoreCancelled));
    }

    /** The handler list of the event class or of the nearest superclass that declares a static getHandlerList(). */
    private static HandlerList getHandlerList(Class<? extends Event> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c) && c != Event.class; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getHandlerList");
                if (!Modifier.isStatic(method.getModifiers())) continue;
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read the handler list of " + c.getName(), e);
            }
        }
        // Bukkit throws IllegalPluginAccessException with this message.
        throw new IllegalStateException("Unable to find handler list for event " + type.getName()
                + ". Static getHandlerList method required!");
    }

    // ---- permissions

    @Override
    public PermissionDefault getPermissionDefault(String permission) {
        return permissionDefaults.get(permission.toLowerCase(Locale.ROOT));
    }

    @Override
    public void addPermission(String permission, PermissionDefault def) {
        // Overwrites any earlier default; Bukkit's addPermission takes a Permission and throws
        // IllegalArgumentException if its name is already defined.
        permissionDefaults.put(permission.toLowerCase(Locale.ROOT), def);
    }

    /**
     * Whether a sender without explicit settings holds the permission: an op holds every permission; others hold
     * one whose default is true (or not op), or a child granted by a parent they hold.
     */
    public boolean hasDefaultPermission(String permission, boolean op) {
        // An op holds even permissions whose default is false or not op here; in Bukkit an op
        // holds only those whose default is true or op.
        return op || hasDefault(permission.toLowerCase(Locale.ROOT), new LinkedHashSet<>());
    }

    private boolean hasDefault(String permission, Set<String> seen) {
        if (!seen.add(permission)) return false;
        PermissionDefault def = permissionDefaults.get(permission);
        if (def != null && def.getValue(false)) return true;
        for (Map.Entry<String, Map<String, Boolean>> e : permissionChildren.entrySet()) {
            if (Boolean.TRUE.equals(e.getValue().get(permission)) && hasDefault(e.getKey(), seen)) return true;
        }
        return false;
    }

    @Override
    public boolean useTimings() {
        return useTimings;
    }

    public void useTimings(boolean use) {
        this.useTimings = use;
    }
}
