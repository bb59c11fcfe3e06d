// Stands in for the chat relay plug-in's (DiscordSRV) relocated JDA TextChannel: keeps what is sent to it.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextChannel {
    private final String name;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public TextChannel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Stand-in only: the messages sent to this channel so far. */
    public List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /** Stand-in only: what DiscordUtil.sendMessage does. */
    public void send(String message) {
        messages.add(message);
    }
}
