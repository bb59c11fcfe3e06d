package org.renvaro.services;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * The players' money, through the economy registered with Vault. Callers check
 * {@link org.renvaro.services.managers.ServiceHandler#bankServiceAvailable()} first.
 */
public final class ServiceVault {
    private ServiceVault() {
    }

    /**
     * The economy provider, or null when Vault is absent or no economy plug-in registered one.
     */
    static Economy getEconomy() {
        if (!Bukkit.getPluginManager().isPluginEnabled("Vault")) return null;
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        return registration == null ? null : registration.getProvider();
    }

    public static boolean isAvailable() {
        Economy economy = getEconomy();
        return economy != null && economy.isEnabled();
    }

    private static Economy economy() {
        Economy economy = getEconomy();
        if (economy == null) throw new IllegalStateException("No economy service (Vault) is available");
        return economy;
    }

    public static double getMoney(OfflinePlayer player) {
        return economy().getBalance(player);
    }

    public static boolean hasMoney(OfflinePlayer player, double amount) {
        return economy().has(player, amount);
    }

    /**
     * @return false when the economy refused (e.g. not enough money).
     */
    public static boolean withdraw(OfflinePlayer player, double amount) {
        return economy().withdrawPlayer(player, amount).transactionSuccess();
    }

    public static boolean deposit(OfflinePlayer player, double amount) {
        return economy().depositPlayer(player, amount).transactionSuccess();
    }
}
