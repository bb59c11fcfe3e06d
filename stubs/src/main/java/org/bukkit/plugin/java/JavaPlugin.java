// Stands in for org.bukkit.plugin.java.JavaPlugin: the base class of a plug-in's main class, set up by the stand-in server's plugin manager.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;
    private ClassLoader classLoader;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private volatile boolean enabled;

    /**
     * Does nothing in this stub. Bukkit's constructor throws unless its plugin class loader loaded
     * the class, so here a plug-in can be created directly with new.
     */
    public JavaPlugin() {
    }

    /**
     * Sets the plug-in up; called once by the server right after the main class is created.
     *
     * @param server      the running server
     * @param description the plug-in's plugin.yml
     * @param dataFolder  plugins/&lt;name&gt; in the server folder (not created here)
     * @param file        the plug-in jar, or null when the plug-in was found on an existing class loader
     * @param classLoader the loader holding the plug-in's classes and resources
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file, ClassLoader classLoader) {
        if (this.server != null) throw new IllegalStateException("Plugin already initialized");
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.classLoader = classLoader;
        this.logger = new PluginLogger(this, server.getLogger());
        for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), this);
            Map<String, Object> settings = e.getValue();
            if (settings.get("description") != null) command.setDescription(settings.get("description").toString());
            if (settings.get("usage") != null) command.setUsage(settings.get("usage").toString());
            if (settings.get("permission") != null) command.setPermission(settings.get("permission").toString());
            if (settings.get("permission-message") != null) {
                command.setPermissionMessage(settings.get("permission-message").toString());
            }
            Object aliases = settings.get("aliases");
            List<String> list = new ArrayList<>();
            if (aliases instanceof Collection<?> c) {
                for (Object o : c) list.add(o.toString());
            } else if (aliases != null) {
                list.add(aliases.toString());
            }
            command.setAliases(list);
            commands.put(e.getKey().toLowerCase(Locale.ROOT), command);
        }
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** Not final: an add-on's Addon interface makes it public. */
    protected File getFile() {
        return file;
    }

    protected final ClassLoader getClassLoader() {
        return classLoader;
    }

    /** Turns the plug-in on or off, calling onEnable or onDisable (the plugin manager calls this). */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    /** The command of this plug-in's plugin.yml with that name or alias, or null. */
    public PluginCommand getCommand(String name) {
        // Looks only in this plug-in's own map of plugin.yml commands and then at their aliases.
        // Bukkit instead asks the server's command map and also tries the name with the plug-in's
        // name and a colon in front.
        String key = name.toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(key);
        if (command != null) return command;
        for (PluginCommand c : commands.values()) {
            for (String alias : c.getAliases()) {
                if (alias.equalsIgnoreCase(key)) return c;
            }
        }
        return null;
    }

    /** The commands of this plug-in's plugin.yml. */
    public final Collection<PluginCommand> getCommands() {
        return Collections.unmodifiableCollection(commands.values());
    }

    @Override
    public InputStream getResource(String filename) {
        try {
            URL url = classLoader.getResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        File outFile = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            if (outFile.exists() && !replace) {
                logger.warning("Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
                return;
            }
            Files.createDirectories(outFile.toPath().getParent());
            Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + outFile.getName() + " to " + outFile + ": " + e);
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    @Override
    public String toString() {
        return description == null ? getClass().getName() : description.getFullName();
    }

    /** Prefixes the plug-in's name to each record, like the server's plug-in loggers. */
    private static final class PluginLogger extends Logger {
        private final String prefix;

        PluginLogger(Plugin plugin, Logger parent) {
            super(plugin.getClass().getCanonicalName(), null);
            // Always built from the plug-in's name; Bukkit's plug-in logger uses the plugin.yml
            // prefix instead when one is set.
            this.prefix = "[" + plugin.getName() + "] ";
            setParent(parent);
        }

        @Override
        public void log(LogRecord record) {
            record.setMessage(prefix + record.getMessage());
            super.log(record);
        }
    }
}
