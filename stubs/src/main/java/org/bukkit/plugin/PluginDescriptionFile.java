// Stands in for org.bukkit.plugin.PluginDescriptionFile: a plug-in's plugin.yml (read with snakeyaml-engine).
package org.bukkit.plugin;

import org.bukkit.permissions.PermissionDefault;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.exceptions.YamlEngineException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final String description;
    private final String website;
    private final String apiVersion;
    private final List<String> authors;
    private final List<String> depend;
    private final List<String> softDepend;
    private final List<String> libraries;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;
    private final PermissionDefault defaultPermission;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Load(LoadSettings.builder().setLabel("plugin.yml").build()).loadFromInputStream(stream);
        } catch (YamlEngineException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (!(loaded instanceof Map<?, ?> map)) throw new InvalidDescriptionException("plugin.yml is not a map");
        name = required(map, "name");
        // Spaces stay in the name here; Bukkit replaces them with underscores after this check.
        if (!name.matches("[A-Za-z0-9 _.-]+")) throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        version = required(map, "version");
        // Unlike Bukkit, accepts a main class in the org.bukkit package.
        main = required(map, "main");
        description = string(map.get("description"));
        website = string(map.get("website"));
        apiVersion = string(map.get("api-version"));
        authors = new ArrayList<>();
        if (map.get("author") != null) authors.add(String.valueOf(map.get("author")));
        authors.addAll(list(map.get("authors")));
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        libraries = list(map.get("libraries"));
        commands = sections(map.get("commands"));
        permissions = sections(map.get("permissions"));
        String def = string(map.get("default-permission"));
        defaultPermission = def == null ? PermissionDefault.OP : PermissionDefault.getByName(def);
        if (defaultPermission == null) throw new InvalidDescriptionException("default-permission '" + def + "' is not valid");
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) throw new InvalidDescriptionException(key + " is not defined");
        return value.toString();
    }

    private static String string(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * A single value that is not a list becomes a one-item list; Bukkit rejects it for depend and
     * softdepend as the wrong type.
     */
    private static List<String> list(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof Iterable<?> it) {
            for (Object o : it) result.add(String.valueOf(o));
        } else if (value != null) {
            result.add(value.toString());
        }
        return Collections.unmodifiableList(result);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> sections(Object value) throws InvalidDescriptionException {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (value == null) return result;
        if (!(value instanceof Map<?, ?> map)) throw new InvalidDescriptionException("commands/permissions must be maps");
        for (Map.Entry<?, ?> e : map.entrySet()) {
            result.put(String.valueOf(e.getKey()), e.getValue() instanceof Map<?, ?> m
                    ? (Map<String, Object>) m : new LinkedHashMap<>());
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        return website;
    }

    public String getAPIVersion() {
        return apiVersion;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    /** Maven coordinates (group:artifact:version) of the libraries the plug-in needs on its class path. */
    public List<String> getLibraries() {
        return libraries;
    }

    /** Each command's name with its settings (description, usage, aliases, permission, permission-message). */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /** Each permission's name with its settings (description, default, children). */
    public Map<String, Map<String, Object>> getPermissions() {
        // Permissions stay raw maps here; Bukkit's getPermissions returns a list of Permission
        // objects.
        return permissions;
    }

    public PermissionDefault getPermissionDefault() {
        return defaultPermission;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
