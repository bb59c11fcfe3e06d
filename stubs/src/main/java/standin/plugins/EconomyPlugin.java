// Stands in for the Vault plug-in with an economy: registers the in-memory economy as the Economy provider and keeps the balances in its folder between starts.
package standin.plugins;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.ServicePriority;

import java.nio.file.Path;
import org.bukkit.plugin.java.JavaPlugin;

public final class EconomyPlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        MemoryEconomy.INSTANCE.load(balances());
        getServer().getServicesManager().register(Economy.class, MemoryEconomy.INSTANCE, this, ServicePriority.Normal);
    }

    @Override
    public void onDisable() {
        MemoryEconomy.INSTANCE.save(balances());
    }

    private Path balances() {
        return getDataFolder().toPath().resolve("balances.txt");
    }
}
