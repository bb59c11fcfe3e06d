package org.renvaro.constants.land.structures.objects;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.utils.internal.enumeration.QuickEnumSet;

/**
 * A structure holding rules for its land and, per player, attributes and interactions that
 * override the kingdom's permissions there.
 */
public class Regulator extends Structure {
    public static final Namespace NS = Namespace.kingdoms("REGULATOR");

    private Set<Rule> rules = new QuickEnumSet<>(Rule.values());
    private Map<UUID, Set<Attribute>> attributes = new HashMap<>();
    private Map<UUID, Set<Interactable>> interactions = new HashMap<>();

    public Regulator(StructureStyle style, SimpleLocation location) {
        super(style, location);
    }

    public Set<Rule> getRules() {
        return rules;
    }

    public void setRules(Set<Rule> rules) {
        this.rules = rules;
    }

    public boolean hasRule(Rule rule) {
        return rules.contains(rule);
    }

    public Map<UUID, Set<Attribute>> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<UUID, Set<Attribute>> attributes) {
        this.attributes = attributes;
    }

    public Map<UUID, Set<Interactable>> getInteractions() {
        return interactions;
    }

    public void setInteractions(Map<UUID, Set<Interactable>> interactions) {
        this.interactions = interactions;
    }

    /**
     * Whether the player was given the attribute here; null when the player has no entry, so the
     * kingdom's permissions decide.
     */
    public Boolean hasAttribute(OfflinePlayer player, Attribute attribute) {
        Set<Attribute> set = attributes.get(player.getUniqueId());
        if (set == null) return null;
        return set.contains(attribute);
    }

    /**
     * Whether the player may use the block; null when the player has no entry or the block is of
     * no interactable kind, so the kingdom's permissions decide.
     */
    public Boolean canInteract(Player player, Block block) {
        Set<Interactable> set = interactions.get(player.getUniqueId());
        if (set == null) return null;
        Interactable interactable = Interactable.of(block);
        if (interactable == null) return null;
        return set.contains(interactable);
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter data = context.getDataProvider();
        data.get("rules").setCollection(rules, (setter, rule) -> setter.setString(rule.name()));

        SectionableDataSetter attributeSection = data.createSection("attributes");
        attributes.forEach((id, set) ->
                attributeSection.get(id.toString()).setCollection(set, (setter, attribute) -> setter.setString(attribute.name())));

        SectionableDataSetter interactionSection = data.createSection("interactions");
        interactions.forEach((id, set) ->
                interactionSection.get(id.toString()).setCollection(set, (setter, interaction) -> setter.setString(interaction.name())));
    }

    /**
     * Rules that apply to the whole land.
     */
    public enum Rule {
        /** Empty ranged turrets of the land are refilled for the kingdom's resource points. */
        AUTO_FILL_TURRETS,
        /** Turrets of the land do not fire. */
        DISABLE_TURRETS,
        /** Animals do not spawn naturally in the land. */
        DISABLE_ANIMAL_SPAWNING,
        /** Other mobs do not spawn naturally in the land. */
        DISABLE_MOB_SPAWNING
    }

    /**
     * What a player may do in the land whatever their kingdom's permissions.
     */
    public enum Attribute {
        /** Place and break turrets. */
        MANAGE_TURRETS,
        /** Place and break blocks. */
        BUILD
    }

    /**
     * Kinds of blocks a player may use in the land whatever their kingdom's permissions, matched
     * by the end of the block's material name.
     */
    public enum Interactable {
        DOORS("_DOOR"),
        TRAPDOORS("_TRAPDOOR"),
        FENCE_GATES("_FENCE_GATE"),
        BUTTONS("_BUTTON"),
        LEVERS("LEVER"),
        PRESSURE_PLATES("_PRESSURE_PLATE"),
        CHESTS("CHEST", "BARREL", "SHULKER_BOX"),
        FURNACES("FURNACE", "SMOKER"),
        DISPENSERS("DISPENSER", "DROPPER", "HOPPER"),
        ANVILS("ANVIL");

        private final String[] suffixes;

        Interactable(String... suffixes) {
            this.suffixes = suffixes;
        }

        /**
         * The kind of the block, or null.
         */
        public static Interactable of(Block block) {
            String material = block.getType().name();
            for (Interactable interactable : values()) {
                for (String suffix : interactable.suffixes) {
                    if (material.endsWith(suffix)) return interactable;
                }
            }
            return null;
        }
    }
}
