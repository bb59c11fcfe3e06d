/*
 * Registers chat handling at the priority named in config and offers helpers for changing a chat
 * event's format. The listener has no handler methods of its own. Bukkit calls the shared
 * DefaultChatExecutor instead. A static block gets a setter handle for the event's private format
 * field, which setFormatReflect uses.
 */
package org.renvaro.managers.chat;

import com.google.common.base.Enums;
import com.google.common.base.Optional;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.string.StringUtils;

public final class KingdomChatChannelListener implements Listener {
    private static final MethodHandle formatSetter;
    private static final DefaultChatExecutor executor = new DefaultChatExecutor();

    static {
        // If the field is missing or cannot be accessed, the stack trace is printed and
        // formatSetter stays null.
        var lookup = MethodHandles.lookup();
        Field field;
        MethodHandle handle;
        try {
            field = AsyncPlayerChatEvent.class.getDeclaredField("format");
            field.setAccessible(true);
            handle = lookup.unreflectSetter(field);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            handle = null;
        }

        formatSetter = handle;
    }

    public KingdomChatChannelListener(Kingdoms plugin) {
        final String priorityName = KingdomsConfig.Chat.PRIORITY.getManager().getString();
        // Names from config are upper-cased before the enum lookup, so "high" resolves to HIGH.
        final Optional<EventPriority> priority = Enums.getIfPresent(EventPriority.class, priorityName.toUpperCase(Locale.ENGLISH));

        // An unknown name makes the constructor throw, so the listener is never registered.
        if (!priority.isPresent())
            throw new IllegalArgumentException("Unknown chat priority: " + priorityName);

        // The final true asks Bukkit not to deliver events that are already cancelled.
        Bukkit.getPluginManager().registerEvent(AsyncPlayerChatEvent.class, this, priority.get(), executor, plugin, true);
    }

    protected static void setFormatReflect(AsyncPlayerChatEvent event, String format) {
        try {
            // Any error from the handle is printed and not passed on, so the format may stay as it
            // was.
            formatSetter.invoke(event, format);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected static String escapeStringFormatter(String str) {
        // Doubles each percent sign so a format string shows it as a literal: "100%" becomes
        // "100%%".
        return StringUtils.replace(str, "%", "%%");
    }

    @SuppressWarnings("deprecation")
    protected static void setFormat(AsyncPlayerChatEvent event, String format) {
        event.setFormat(format);
    }
}
