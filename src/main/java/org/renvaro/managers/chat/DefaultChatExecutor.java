/*
 * Event executor for the chat listener that runs a new KingdomsChatProcessor for each chat event
 * that is not cancelled.
 */
package org.renvaro.managers.chat;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.EventExecutor;
import org.jetbrains.annotations.NotNull;

public class DefaultChatExecutor implements EventExecutor {

    @Override
    public void execute(@NotNull Listener listener, @NotNull Event event) throws EventException {
        AsyncPlayerChatEvent chatEvent = (AsyncPlayerChatEvent) event;
        // Checked again here even though the registration already asks the server to skip
        // cancelled events.
        if (chatEvent.isCancelled()) return;
        KingdomsChatProcessor processor = new KingdomsChatProcessor(chatEvent);
        processor.process();
    }

}
