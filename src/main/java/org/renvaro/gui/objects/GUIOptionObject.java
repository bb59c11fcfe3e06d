package org.renvaro.gui.objects;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.NBTItemDeserializer;
import org.renvaro.utils.config.ConfigSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One option of a GUI definition: its slots ("slot" or "slots"), its item (material, amount and the rest as an item
 * section, with "name" and "lore" compiled as messages), its interaction type ("interaction") and, when set,
 * "perform-action".
 */
public class GUIOptionObject implements GUIOptionBuilder {
    private final ConfigSection config;
    private final List<Integer> slots;
    private final GUIInteractionType interactionType;
    private final MessageObject name;
    private final List<MessageObject> lore;

    public GUIOptionObject(ConfigSection config, List<Integer> defaultSlots) {
        this.config = config;
        if (config.isSet("slots")) this.slots = config.getIntegerList("slots");
        else if (config.isSet("slot")) this.slots = Collections.singletonList(config.getInt("slot"));
        else this.slots = defaultSlots;
        String interaction = config.getString("interaction");
        this.interactionType = interaction == null ? GUIInteractionType.NORMAL : GUIInteractionType.valueOf(interaction.toUpperCase(Locale.ENGLISH));
        String name = config.getString("name");
        this.name = name == null ? null : MessageCompiler.compile(name);
        this.lore = new ArrayList<>();
        for (String line : config.getStringList("lore")) lore.add(MessageCompiler.compile(line));
    }

    private GUIOptionObject(GUIOptionObject from, List<Integer> slots) {
        this.config = from.config;
        this.slots = slots;
        this.interactionType = from.interactionType;
        this.name = from.name;
        this.lore = from.lore;
    }

    /**
     * The same option placed in other slots (one entry of a reusable option).
     */
    public GUIOptionObject withSlots(List<Integer> slots) {
        return new GUIOptionObject(this, slots);
    }

    public List<Integer> getSlots() {
        return slots;
    }

    public ConfigSection getConfig() {
        return config;
    }

    public GUIInteractionType getInteractionType() {
        return interactionType;
    }

    /**
     * The option's item with its name and lore built for the given placeholders; null when it defines no material.
     */
    public ItemStack buildItem(MessageBuilder settings) {
        if (!config.isSet("material")) return null;
        ItemStack item = NBTItemDeserializer.INSTANCE.deserialize(config);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        if (name != null) meta.setDisplayName(name.build(settings));
        if (!lore.isEmpty()) {
            List<String> lines = new ArrayList<>(lore.size());
            for (MessageObject line : lore) lines.addAll(Arrays.asList(line.build(settings).split("\n")));
            meta.setLore(lines);
        }
        item.setItemMeta(meta);
        return item;
    }
}
