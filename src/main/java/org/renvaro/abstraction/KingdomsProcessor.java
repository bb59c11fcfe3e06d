package org.renvaro.abstraction;

import org.bukkit.entity.Player;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * A permission check (building, interacting, ...): {@link #process()} runs it once, then the
 * processor tells whether it succeeded or gives the issue to send to the player. Actions that must
 * only happen once the caller goes on (charges, pending changes) are run by
 * {@link #finalizeProcess()}.
 */
public abstract class KingdomsProcessor {
    private final MessageBuilder settings = new MessageBuilder();
    private Messenger issue;
    private boolean processed;

    public KingdomsProcessor process() {
        issue = processIssue();
        processed = true;
        return this;
    }

    /**
     * A fresh processor for the same input, not yet processed.
     */
    public abstract KingdomsProcessor recompile();

    /**
     * Runs the actions kept back while processing; nothing by default.
     */
    public void finalizeProcess() {
    }

    /**
     * @return the reason the action is denied, or null if it is allowed
     */
    public abstract Messenger processIssue();

    /**
     * @throws IllegalStateException if the processor has not been processed yet
     */
    public boolean isSuccessful() {
        if (!processed) throw new IllegalStateException("Processor has not been processed yet");
        return issue == null;
    }

    public Messenger getIssue() {
        return issue;
    }

    /**
     * Sends the issue with the placeholders set through {@link #var(String, Object)}; nothing if
     * there is no issue.
     */
    public void sendIssue(Player player) {
        if (issue != null) issue.sendError(player, settings);
    }

    /**
     * Sets a placeholder of the issue message.
     */
    public KingdomsProcessor var(String key, Object value) {
        settings.raw(key, value);
        return this;
    }
}
