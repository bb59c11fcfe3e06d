// Stands in for an add-on plug-in of the plug-in (the Outposts add-on offered by the add-on repositories): it only registers itself.
package standin.addon;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;
import org.renvaro.addons.Addon;

/** Registered as an add-on while enabled (AddonRegistry: with the plug-in and the services manager). */
public final class OutpostsAddon extends JavaPlugin implements Addon {
    @Override
    public void onEnable() {
        registerAddon();
    }

    @Override
    public void onDisable() {
        disableAddon();
    }

    @Override
    public void reloadAddon() {
    }

    @Override
    public String getAddonName() {
        return "outposts";
    }

    @Override
    public File getFile() {
        return super.getFile();
    }
}
