// Stands in for the server console (org.bukkit.command.ConsoleCommandSender): prints each message as "[console] <text>" without colour codes.
package standin;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInConsole implements ConsoleCommandSender {
    private final StandInServer server;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) return;
        String text = StandInServer.stripColors(message);
        messages.add(text);
        server.print("console", text);
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) sendMessage(message);
    }

    /** Every message the console received, colour codes stripped. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isPermissionSet(String name) {
        // This stub always answers true. The server's console answers false for a name that was
        // never registered or attached.
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean op) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }
}
