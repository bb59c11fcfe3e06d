/*
 * Parses one GUI definition section into reusable pieces: the compiled title, the inventory size,
 * the options by name, the interactable slot list and an optional Bedrock form. Options keep the
 * file's order. An option with a "conditions" section is wrapped so that its variant is picked for
 * each viewer. buildBukkitInventory and buildBedrockForm then render these pieces for each player
 * from a MessageBuilder.
 */
package org.renvaro.gui.objects;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.renvaro.gui.bedrock.FormBuilderObject;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.config.ConfigSection;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed GUI definition file: "title", "rows" (1 to 6), "options" (one section per option),
 * "interactable-slots" (999 = every slot without an option) and, for Bedrock players, a "form" section.
 */
public class GUIObject {
    private final String name;
    private final MessageObject title;
    private final int size;
    private final Map<String, GUIOptionBuilder> options = new LinkedHashMap<>();
    private final List<Integer> interactableSlots;
    private final FormBuilderObject form;

    public GUIObject(String name, ConfigSection config) {
        this.name = name;
        this.title = MessageCompiler.compile(config.getString("title"));
        // rows times 9, with 6 rows when none are given: 3 rows give 27 slots, and no "rows" key
        // gives 54.
        this.size = (config.isSet("rows") ? config.getInt("rows") : 6) * 9;
        // A missing key gives an empty list, meaning no interactable slots.
        this.interactableSlots = config.isSet("interactable-slots") ? config.getIntegerList("interactable-slots") : Collections.emptyList();
        ConfigSection optionsSection = config.getSection("options");
        if (optionsSection != null) {
            for (Map.Entry<String, ConfigSection> option : optionsSection.getSections().entrySet()) {
                // Main options get null default slots; the variants of a conditional option later
                // take this object's slots.
                GUIOptionObject main = new GUIOptionObject(option.getValue(), null);
                ConfigSection conditions = option.getValue().getSection("conditions");
                // ReusableOptionHandler.nameOf finds an option's name by comparing references
                // against these stored objects, so the map must hold these same instances.
                options.put(option.getKey(), conditions == null ? main : new ConditionalGUIOptionObject(main, conditions));
            }
        }
        ConfigSection formSection = config.getSection("form");
        this.form = formSection == null ? null : FormBuilderObject.parse(formSection);
    }

    public String getName() {
        return name;
    }

    public Map<String, GUIOptionBuilder> getOptions() {
        return options;
    }

    public GUIOptionBuilder getOption(String name) {
        return options.get(name);
    }

    public List<Integer> getInteractableSlots() {
        return interactableSlots;
    }

    public boolean hasForm() {
        return form != null;
    }

    public Inventory buildBukkitInventory(Player player, MessageBuilder settings) {
        // The inventory has no holder, so it can only be recognized by reference, as
        // InteractiveGUIManager does.
        return Bukkit.createInventory(null, size, title.build(settings));
    }

    public List<String> getFormButtons() {
        // Only valid when hasForm is true, since form is null otherwise.
        return form.getButtons();
    }

    public FormBuilder<?, ?, ?> buildBedrockForm(Player player, MessageBuilder settings) {
        return form.build(settings);
    }
}
