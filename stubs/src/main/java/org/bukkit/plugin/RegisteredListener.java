// Stands in for org.bukkit.plugin.RegisteredListener: one registered handler with its priority, plug-in and executor.
package org.bukkit.plugin;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {
    private final Class<? extends Event> eventClass;
    private final Listener listener;
    private final EventPriority priority;
    private final Plugin plugin;
    private final EventExecutor executor;
    private final boolean ignoreCancelled;

    public RegisteredListener(Class<? extends Event> eventClass, Listener listener, EventExecutor executor,
                              EventPriority priority, Plugin plugin, boolean ignoreCancelled) {
        this.eventClass = eventClass;
        this.listener = listener;
        this.priority = priority;
        this.plugin = plugin;
        this.executor = executor;
        this.ignoreCancelled = ignoreCancelled;
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    public boolean isIgnoringCancelled() {
        return ignoreCancelled;
    }

    /** Calls the handler unless the event is of another (sub)class or is cancelled and this handler ignores cancelled events. */
    public void callEvent(Event event) throws EventException {
        if (!eventClass.isInstance(event)) return;
        if (ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) return;
        executor.execute(listener, event);
    }
}
