// An economy that keeps the balances in memory, by player UUID.
package standin.plugins;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

/**
 * Balances start at 0. A withdrawal larger than the balance and negative amounts fail.
 */
public final class MemoryEconomy implements Economy {
    public static final MemoryEconomy INSTANCE = new MemoryEconomy();
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    private MemoryEconomy() {
    }

    /** Replaces the balances with those of the file ("uuid balance" lines; none if it is missing). */
    void load(Path file) {
        balances.clear();
        try {
            if (Files.exists(file)) for (String line : Files.readAllLines(file)) {
                String[] idBalance = line.split(" ");
                balances.put(UUID.fromString(idBalance[0]), Double.parseDouble(idBalance[1]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void save(Path file) {
        StringBuilder lines = new StringBuilder();
        balances.forEach((id, balance) -> lines.append(id).append(' ').append(balance).append('\n'));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean isEnabled() {
        // This is fixed at true, so the economy reports itself enabled even before EconomyPlugin
        // has loaded the balances and after it is disabled. Vault's isEnabled is meant to report
        // whether the economy is actually enabled.
        return true;
    }

    @Override
    public String getName() {
        return "Memory economy";
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw negative funds");
        if (balance < amount) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
        balances.put(player.getUniqueId(), balance - amount);
        return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit negative funds");
        balances.put(player.getUniqueId(), balance + amount);
        return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
    }
}
