package org.renvaro.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.renvaro.gui.objects.GUIOptionObject;
import org.renvaro.locale.provider.MessageBuilder;

import java.util.Map;
import java.util.function.Consumer;

/**
 * An option placed in a GUI: its definition, its built item and what its clicks and chat input run.
 */
public class GUIOption {
    private final String name;
    private final GUIOptionObject settings;
    private ItemStack item;
    private Map<ClickType, Runnable> runnables;
    private Consumer<String> conversation;

    public GUIOption(String name, GUIOptionObject settings) {
        this.name = name;
        this.settings = settings;
    }

    public void defineVariables(MessageBuilder builder) {
        this.item = settings.buildItem(builder);
    }

    public String getName() {
        return name;
    }

    public GUIOptionObject getSettings() {
        return settings;
    }

    public ItemStack getItem() {
        return item;
    }

    public Map<ClickType, Runnable> getRunnables() {
        return runnables;
    }

    public void setRunnables(Map<ClickType, Runnable> runnables) {
        this.runnables = runnables;
    }

    public Consumer<String> getConversation() {
        return conversation;
    }

    public void setConversation(Consumer<String> conversation) {
        this.conversation = conversation;
    }

    /**
     * Runs the option's "perform-action" ("close", or a command the player runs), else the handler of this click
     * type, else the handler of normal clicks.
     */
    public void click(Player player, ClickType type) {
        String action = settings.getConfig().getString("perform-action");
        if (action != null) {
            if (action.equalsIgnoreCase("close")) player.closeInventory();
            else player.performCommand(action.startsWith("/") ? action.substring(1) : action);
            return;
        }
        if (runnables == null) return;
        Runnable runnable = runnables.containsKey(type) ? runnables.get(type) : runnables.get(null);
        if (runnable != null) runnable.run();
    }
}
