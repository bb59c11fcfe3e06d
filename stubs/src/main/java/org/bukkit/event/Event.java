// Stands in for org.bukkit.event.Event: the base of every event; each event class keeps a static HandlerList.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;
    private String name;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public abstract HandlerList getHandlers();

    public final boolean isAsynchronous() {
        return async;
    }

    public String getEventName() {
        if (name == null) name = getClass().getSimpleName();
        return name;
    }

    /** Whether an action the event guards happens: DENY stops it, DEFAULT leaves it to the server, ALLOW forces it. */
    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
