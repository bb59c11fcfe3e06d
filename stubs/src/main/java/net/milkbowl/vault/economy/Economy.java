// Stands in for the economy API of the Vault plug-in (net.milkbowl.vault.economy.Economy): the members the plug-in calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * An economy provider, registered with the services manager under this class.
 */
public interface Economy {
    boolean isEnabled();

    String getName();

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
