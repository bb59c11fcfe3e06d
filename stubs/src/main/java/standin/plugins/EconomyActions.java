// The example's economy action: eco <player> [amount].
package standin.plugins;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

import standin.StandInServer;

/**
 * "eco &lt;player&gt;" prints the balance; "eco &lt;player&gt; &lt;amount&gt;" gives the player that amount (a negative
 * amount takes it) and prints "[eco] player: balance b" or the failure.
 */
public final class EconomyActions {
    private EconomyActions() {
    }

    /** False when the line is not an eco action. */
    public static boolean handle(StandInServer server, String line) {
        String[] w = line.trim().split(" +");
        if (!w[0].equals("eco") || (w.length != 2 && w.length != 3)) return false;
        OfflinePlayer player = server.getPlayerExact(w[1]);
        if (player == null) {
            say("[eco] player not online: " + w[1]);
            return true;
        }
        if (w.length == 3) {
            double amount = Double.parseDouble(w[2]);
            EconomyResponse response = amount >= 0 ? MemoryEconomy.INSTANCE.depositPlayer(player, amount)
                    : MemoryEconomy.INSTANCE.withdrawPlayer(player, -amount);
            if (!response.transactionSuccess()) {
                say("[eco] " + w[1] + ": " + response.errorMessage);
                return true;
            }
        }
        say("[eco] " + w[1] + ": balance " + MemoryEconomy.INSTANCE.getBalance(player));
        return true;
    }

    private static void say(String text) {
        synchronized (StandInServer.class) {
            System.out.println(text);
            System.out.flush();
        }
    }
}
