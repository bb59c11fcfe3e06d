// The example's actions of the other plug-ins: eco <player> [amount]; papi <player> [with <other>] <text>; vanish <player>.
package standin.plugins;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import standin.StandInServer;

/**
 * "eco &lt;player&gt;" prints the balance; "eco &lt;player&gt; &lt;amount&gt;" gives the player that amount (a negative
 * amount takes it) and prints "[eco] player: balance b" or the failure.
 * "papi &lt;player&gt; [with &lt;other&gt;] &lt;text&gt;" prints the text as each placeholder plug-in fills it in for the player
 * ("[PlaceholderAPI] ...", relational placeholders %rel_..% with the other player; "[MVdWPlaceholderAPI] ..." for {..}).
 * "vanish &lt;player&gt;" marks the player vanished as vanish plug-ins do (metadata "vanished" true).
 */
public final class EconomyActions {
    private EconomyActions() {
    }

    /** False when the line is none of these actions. */
    public static boolean handle(StandInServer server, String line) {
        String[] w = line.trim().split(" +");
        if (w[0].equals("papi") && w.length >= 3) return placeholders(server, w);
        if (w[0].equals("vanish") && w.length == 2 && server.getPlayerExact(w[1]) != null) {
            server.getPlayerExact(w[1]).setMetadata("vanished", new org.bukkit.metadata.FixedMetadataValue(null, true));
            say("[vanish] " + w[1] + " vanished");
            return true;
        }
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

    private static boolean placeholders(StandInServer server, String[] w) {
        boolean with = w[2].equals("with") && w.length >= 5;
        Player player = server.getPlayerExact(w[1]), other = with ? server.getPlayerExact(w[3]) : null;
        if (player == null || (with && other == null)) {
            say("[papi] player not online: " + (player == null ? w[1] : w[3]));
            return true;
        }
        String text = String.join(" ", java.util.Arrays.copyOfRange(w, with ? 4 : 2, w.length));
        if (server.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            say("[PlaceholderAPI] " + (with ? me.clip.placeholderapi.PlaceholderAPI.setRelationalPlaceholders(player, other, text)
                    : me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, text)));
        }
        if (server.getPluginManager().isPluginEnabled("MVdWPlaceholderAPI")) {
            say("[MVdWPlaceholderAPI] " + be.maximvdw.placeholderapi.PlaceholderAPI.replacePlaceholders(player, text));
        }
        return true;
    }

    private static void say(String text) {
        synchronized (StandInServer.class) {
            System.out.println(text);
            System.out.flush();
        }
    }
}
