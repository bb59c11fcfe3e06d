package org.renvaro.gui;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.data.Pair;
import org.renvaro.gui.objects.ConditionalGUIOptionObject;
import org.renvaro.gui.objects.GUIObject;
import org.renvaro.gui.objects.GUIOptionBuilder;
import org.renvaro.gui.objects.GUIOptionObject;
import org.renvaro.locale.ContextualMessenger;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.chat.ChatInputManager;
import org.renvaro.utils.config.ConfigSection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * One GUI shown to one player, built from a GUI definition: the code fills its options by name (option, push,
 * getReusableOption) and opens it; the options it did not fill are drawn as they are defined.
 */
public abstract class InteractiveGUI implements ContextualMessenger {
    private final GUIObject guiSettings;
    private final Player owner;
    private final ConfigSection config;
    private MessageBuilder settings;
    private final List<Runnable> closeHandlers = new ArrayList<>();
    private boolean switched, refreshed;

    protected InteractiveGUI(GUIObject guiSettings, Player owner, ConfigSection config, MessageBuilder settings) {
        this.guiSettings = guiSettings;
        this.owner = owner;
        this.config = config;
        this.settings = settings;
    }

    public abstract void resetOptions();

    public abstract void startConversation(String option, boolean clear);

    public abstract List<Pair<String, OptionHandler>> getRemainingOptionsOf(String prefix);

    public abstract GUIOption push(OptionHandler option);

    public abstract ReusableOptionHandler getReusableOption(String option);

    protected abstract void internalOpen(boolean refreshed, boolean defaultOptions);

    /**
     * Draws the options that the code did not push; subclasses draw them after calling this.
     */
    public void setRemainingOptions() {
    }

    public static GUIOptionObject evalCondOption(GUIOptionBuilder option, PlaceholderContextProvider context) {
        return option instanceof ConditionalGUIOptionObject ? ((ConditionalGUIOptionObject) option).getOption(context) : (GUIOptionObject) option;
    }

    protected GUIOption constructOption(String option, MessageBuilder settings) {
        GUIOptionBuilder builder = option == null ? null : guiSettings.getOption(option);
        if (builder == null) return null;
        return new GUIOption(option, evalCondOption(builder, settings));
    }

    public OptionHandler option(String option) {
        return new OptionHandler(this, option);
    }

    public InteractiveGUI push(String option, Runnable runnable) {
        option(option).onNormalClicks(handler -> runnable.run()).done();
        return this;
    }

    public InteractiveGUI push(String option, Runnable runnable, Object... edits) {
        option(option).setEdits(edits).onNormalClicks(handler -> runnable.run()).done();
        return this;
    }

    public InteractiveGUI push(String option, Runnable runnable, Consumer<String> chatInput) {
        option(option).onNormalClicks(handler -> runnable.run()).conversation(chatInput).done();
        return this;
    }

    /**
     * The full names of the options not pushed yet whose names start with prefix + "-".
     */
    public Iterable<String> getRemainingOptions(String prefix) {
        List<String> names = new ArrayList<>();
        for (Pair<String, OptionHandler> option : getRemainingOptionsOf(prefix)) names.add(prefix + '-' + option.getKey());
        return names;
    }

    public void startConversation(String option) {
        startConversation(option, false);
    }

    /**
     * Closes the GUI so the player can type; what they type goes to the option's chat input. With clear, the GUI is
     * let go at once, so closing it neither returns its items nor runs its close handlers.
     */
    protected void startConversation(GUIOption option, boolean clear) {
        if (option.getConversation() == null) throw new IllegalArgumentException("The option '" + option.getName() + "' takes no chat input");
        if (clear) InteractiveGUIManager.GUIS.remove(owner.getEntityId(), this);
        owner.closeInventory();
        ChatInputManager.startConversation(owner, option.getConversation());
    }

    public void endConversation() {
        ChatInputManager.endConversation(owner);
    }

    public void onClose(Runnable runnable) {
        closeHandlers.add(runnable);
    }

    void closed() {
        closeHandlers.forEach(Runnable::run);
    }

    public void open() {
        open(false, true);
    }

    /**
     * Opens the GUI on the server thread.
     *
     * @param refreshed      only redraw a GUI that is open already.
     * @param defaultOptions draw the options that the code did not push.
     */
    public void open(boolean refreshed, boolean defaultOptions) {
        if (Bukkit.isPrimaryThread()) internalOpen(refreshed, defaultOptions);
        else Bukkit.getScheduler().runTask(Kingdoms.get(), () -> internalOpen(refreshed, defaultOptions));
    }

    /**
     * Marks that the player came from another inventory.
     */
    protected void setSwitched(boolean switched) {
        this.switched = switched;
    }

    protected void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }

    protected boolean getRefreshed() {
        return refreshed;
    }

    /**
     * GUIs are redrawn only when the code reopens them, so there is no refresh task to stop.
     */
    public void cancelRefreshTask() {
    }

    @Override
    public MessageBuilder getSettings() {
        return settings;
    }

    public void setSettings(MessageBuilder settings) {
        this.settings = settings;
    }

    @Override
    public CommandSender getSender() {
        return owner;
    }

    public GUIObject getGuiSettings() {
        return guiSettings;
    }

    public Player getOwner() {
        return owner;
    }

    public ConfigSection getConfig() {
        return config;
    }

    public ConfigSection getOptionsSection() {
        return config.getSection("options");
    }
}
