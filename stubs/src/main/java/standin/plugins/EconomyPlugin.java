// Stands in for the Vault plug-in with an economy: registers the in-memory economy as the Economy provider.
package standin.plugins;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class EconomyPlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, MemoryEconomy.INSTANCE, this, ServicePriority.Normal);
    }
}
