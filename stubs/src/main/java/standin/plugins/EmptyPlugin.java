// A stand-in plug-in that only exists under its name (its API is in this module), e.g. PlaceholderAPI.
package standin.plugins;

import org.bukkit.plugin.java.JavaPlugin;

public final class EmptyPlugin extends JavaPlugin {
}
