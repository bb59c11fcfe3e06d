package org.renvaro.gui;

import org.renvaro.gui.objects.ConditionalGUIOptionObject;
import org.renvaro.gui.objects.GUIOptionBuilder;
import org.renvaro.gui.objects.GUIOptionObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One option used for many entries: each {@link #done()} or {@link #pushHead} places the entry filled so far in the
 * option's next free slot and starts a new entry.
 */
public class ReusableOptionHandler extends OptionHandler {
    private final GUIOptionBuilder option;
    private final List<Integer> slots;
    private int next;

    public ReusableOptionHandler(InteractiveGUI gui, GUIOptionBuilder option) {
        super(gui, nameOf(gui, option), option, null);
        this.option = option;
        GUIOptionObject main = option instanceof ConditionalGUIOptionObject ? ((ConditionalGUIOptionObject) option).getMainObject() : (GUIOptionObject) option;
        this.slots = main.getSlots() == null ? Collections.emptyList() : main.getSlots();
    }

    private static String nameOf(InteractiveGUI gui, GUIOptionBuilder option) {
        for (Map.Entry<String, GUIOptionBuilder> entry : gui.getGuiSettings().getOptions().entrySet()) {
            if (entry.getValue() == option) return entry.getKey();
        }
        return null;
    }

    public int slotsCount() {
        return slots.size();
    }

    /**
     * Whether a free slot is left for another entry.
     */
    public boolean hasNext() {
        return next < slots.size();
    }

    /**
     * Entries beyond the option's slots are not shown.
     */
    @Override
    public void done() {
        if (!hasNext()) return;
        OptionHandler entry = new OptionHandler(gui, holder, option, Collections.singletonList(slots.get(next++)));
        entry.setSettings(settings);
        entry.clickHandlers = clickHandlers;
        entry.chatInput = chatInput;
        entry.itemHandler = itemHandler;
        gui.push(entry);

        settings = gui.getSettings().clone();
        clickHandlers = new HashMap<>();
        chatInput = null;
        itemHandler = null;
    }
}
