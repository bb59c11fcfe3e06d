package org.renvaro.gui;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.renvaro.gui.objects.GUIOptionBuilder;
import org.renvaro.gui.objects.GUIOptionObject;
import org.renvaro.locale.ContextualMessenger;
import org.renvaro.locale.provider.MessageBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * One named option being filled (placeholders, click handlers, chat input, item changes) before it is pushed into
 * its GUI with {@link #done()}. It is also the messenger that click handlers get.
 */
public class OptionHandler implements ContextualMessenger {
    protected final InteractiveGUI gui;
    protected final String holder;
    private final GUIOptionBuilder builder;
    private final List<Integer> slots;
    protected MessageBuilder settings;
    protected Map<ClickType, Consumer<OptionHandler>> clickHandlers = new HashMap<>();
    protected BiConsumer<OptionHandler, String> chatInput;
    protected Function<ItemStack, ItemStack> itemHandler;

    public OptionHandler(InteractiveGUI gui, String holder) {
        this(gui, holder, null, null);
    }

    /**
     * @param builder the definition to build from, else the GUI's option named holder.
     * @param slots   the slots to place it in, else the definition's.
     */
    protected OptionHandler(InteractiveGUI gui, String holder, GUIOptionBuilder builder, List<Integer> slots) {
        this.gui = gui;
        this.holder = holder;
        this.builder = builder;
        this.slots = slots;
        this.settings = gui.getSettings().clone();
    }

    public String getHolder() {
        return holder;
    }

    public OptionHandler setEdits(Object... pairs) {
        settings.raws(pairs);
        return this;
    }

    public OptionHandler setSettings(MessageBuilder settings) {
        this.settings = settings;
        return this;
    }

    @Override
    public MessageBuilder getSettings() {
        return settings;
    }

    @Override
    public CommandSender getSender() {
        return gui.getOwner();
    }

    /**
     * Runs for every click type that has no handler of its own.
     */
    @kotlin.Deprecated(message = "Kotlin callers pass a lambda to the Consumer form", level = kotlin.DeprecationLevel.HIDDEN)
    public OptionHandler onNormalClicks(Runnable runnable) {
        clickHandlers.put(null, handler -> runnable.run());
        return this;
    }

    public OptionHandler onNormalClicks(Consumer<OptionHandler> consumer) {
        clickHandlers.put(null, consumer);
        return this;
    }

    @kotlin.Deprecated(message = "Kotlin callers pass a lambda to the Consumer form", level = kotlin.DeprecationLevel.HIDDEN)
    public OptionHandler on(ClickType type, Runnable runnable) {
        clickHandlers.put(type, handler -> runnable.run());
        return this;
    }

    public OptionHandler on(ClickType type, Consumer<OptionHandler> consumer) {
        clickHandlers.put(type, consumer);
        return this;
    }

    public OptionHandler editItem(Function<ItemStack, ItemStack> itemHandler) {
        this.itemHandler = itemHandler;
        return this;
    }

    /**
     * What the player types in chat after {@link #startConversation()}.
     */
    public OptionHandler setConversation(BiConsumer<OptionHandler, String> conversation) {
        this.chatInput = conversation;
        return this;
    }

    OptionHandler conversation(Consumer<String> conversation) {
        this.chatInput = (handler, input) -> conversation.accept(input);
        return this;
    }

    /**
     * The click handlers, each run with this option as its handler.
     */
    public Map<ClickType, Runnable> getHandlers() {
        Map<ClickType, Runnable> bound = new HashMap<>();
        clickHandlers.forEach((type, handler) -> bound.put(type, () -> handler.accept(this)));
        return bound;
    }

    public Consumer<String> getConversation() {
        return chatInput == null ? null : input -> chatInput.accept(this, input);
    }

    public Function<ItemStack, ItemStack> getItemHandler() {
        return itemHandler;
    }

    /**
     * Pushes the option showing the head of the given player (the option's item must be a player head).
     */
    public void pushHead(OfflinePlayer player) {
        Function<ItemStack, ItemStack> previous = itemHandler;
        editItem(item -> {
            if (previous != null) item = previous.apply(item);
            if (item == null) return null;
            ItemMeta meta = item.getItemMeta();
            if (meta instanceof SkullMeta) {
                ((SkullMeta) meta).setOwningPlayer(player);
                item.setItemMeta(meta);
            }
            return item;
        });
        done();
    }

    public void done() {
        gui.push(this);
    }

    public GUIOption constructGUIOptionObject() {
        GUIOptionBuilder option = builder != null ? builder : gui.getGuiSettings().getOption(holder);
        if (option == null) return null;
        GUIOptionObject object = InteractiveGUI.evalCondOption(option, settings);
        return new GUIOption(holder, slots == null ? object : object.withSlots(slots));
    }

    public void startConversation() {
        gui.startConversation(holder);
    }

    public void endConversation() {
        gui.endConversation();
    }
}
