/*
 * Gives the regulator structure its menus and loads its saved state. The main menu leads to three
 * sub-menus: rules, attribute members and interaction members. Each click handler changes the
 * Regulator's rule set or one of its UUID-keyed maps directly, then rebuilds the menu it came from
 * so its on/off states are read again. Each sub-menu's back button calls open with the same
 * context. Adding a member, removing one or clearing the list needs the STRUCTURES permission.
 * deserialize fills the rule set and both maps from stored enum-constant names.
 */
package org.renvaro.constants.land.structures.type;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.structures.objects.Regulator.Attribute;
import org.renvaro.constants.land.structures.objects.Regulator.Interactable;
import org.renvaro.constants.land.structures.objects.Regulator.Rule;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.events.items.KingdomItemEmbeddedEvent;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.managers.structures.RegulatorManager;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.internal.enumeration.QuickEnumSet;
import org.renvaro.utils.string.StringUtils;

public class StructureRegulator extends StructureType {

    public StructureRegulator() {
        super("regulator");
    }

    /**
     * Main menu. Each entry opens a sub-menu that receives the same context, so its back button
     * returns here.
     */
    @Override
    public InteractiveGUI open(KingdomItemGUIContext<Structure> context) {
        KingdomItemEmbeddedEvent event = context.getEvent();
        Player player = event.getPlayer().getPlayer();
        // The cast relies on the embedded item being a Regulator, which is what build returns for
        // this type.
        Regulator regulator = (Regulator) event.getKingdomItem();

        InteractiveGUI gui = GUIAccessor.prepare(player, "structures/regulator/regulator");
        // If the menu can't be prepared, nothing opens and the caller gets null.
        if (gui == null)
            return null;

        // The sub-menus are built only when an entry is clicked, so each one reads the regulator's
        // state at that moment.
        gui.push("rules", () -> openRules(player, regulator, context))
                .push("attributes", () -> openAttributes(player, regulator, context))
                .push("interactions", () -> openInteractions(player, regulator, context));

        context.finalizeGUI(gui);
        return gui;
    }

    public void openAttribute(Player player, OfflinePlayer member, Regulator regulator, KingdomItemGUIContext<Structure> context) {
        InteractiveGUI gui = GUIAccessor.prepare(player, "structures/regulator/attribute-editor");
        if (gui == null)
            return;

        gui.push("back", () -> open(context));

        // For a player with no entry, getOrDefault gives a new empty set that is not in the map;
        // it is stored only when a toggle is clicked, through the put below.
        Set<Attribute> enabled = regulator.getAttributes().getOrDefault(member.getUniqueId(), EnumSet.noneOf(Attribute.class));
        for (Attribute attribute : Attribute.values()) {
            // The flag is a snapshot taken when the button is built, and the handler inverts it.
            // The menu is rebuilt after every click so the snapshot is refreshed; a second click
            // on a stale menu would repeat the same add or remove.
            boolean contains = enabled.contains(attribute);
            gui.push(StringUtils.configOption(attribute), () -> {
                if (contains)
                    enabled.remove(attribute);
                else
                    enabled.add(attribute);
                // For an existing entry the set was already changed in place and this writes back
                // the same reference; for a new member it stores the set for the first time.
                regulator.getAttributes().put(member.getUniqueId(), enabled);
                openAttribute(player, member, regulator, context);
            }, "enabled", contains);
        }

        gui.open();
    }

    public void openInteraction(Player player, KingdomPlayer kp, OfflinePlayer member, Regulator regulator, KingdomItemGUIContext<Structure> context) {
        InteractiveGUI gui = GUIAccessor.prepare(player, "structures/regulator/interaction-editor");
        if (gui == null)
            return;

        gui.push("back", () -> open(context));

        // This uses get rather than getOrDefault, so the member must already have an entry. The
        // member list in openInteractions only offers keys of this map.
        Set<Interactable> interactable = regulator.getInteractions().get(member.getUniqueId());
        for (Interactable interaction : Interactable.values()) {
            boolean contains = interactable.contains(interaction);
            gui.push(StringUtils.configOption(interaction), () -> {
                if (contains)
                    interactable.remove(interaction);
                else
                    interactable.add(interaction);

                regulator.getInteractions().put(member.getUniqueId(), interactable);
                openInteraction(player, kp, member, regulator, context);
            }, "enabled", contains);
        }


        gui.open();
    }

    /**
     * Lists the players who have interaction settings. Adding, removing or clearing needs the
     * STRUCTURES permission. Adding reads a player name typed in chat.
     */
    public InteractiveGUI openInteractions(Player player, Regulator regulator, KingdomItemGUIContext<Structure> context) {
        InteractiveGUI gui = GUIAccessor.prepare(player, "structures/regulator/interactions");
        if (gui == null)
            return null;

        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        Map<UUID, Set<Interactable>> interactions = regulator.getInteractions();
        // Clicking "add" checks the permission, sends a prompt and starts the "add" conversation;
        // the second lambda then receives the name the player types in chat.
        gui.push("back", () -> open(context)).push("add", () -> {
                    if (!kp.hasPermission(StandardKingdomPermission.STRUCTURES)) {
                        StandardKingdomPermission.STRUCTURES.sendDeniedMessage(player);
                        return;
                    }

                    KingdomsLang.REGULATOR_INTERACTIONS_ADD.sendMessage(player);
                    gui.startConversation("add");
                },
                name -> {
                    // The typed name is checked in order: unknown player, the viewer themself,
                    // already listed. Each failure sends a message and returns without ending the
                    // conversation.
                    OfflinePlayer member = PlayerUtils.getOfflinePlayer(name);
                    if (member == null) {
                        KingdomsLang.NOT_FOUND_PLAYER.sendMessage(player, "add", name);
                        return;
                    }

                    if (member.getUniqueId().equals(player.getUniqueId())) {
                        KingdomsLang.REGULATOR_INTERACTIONS_ADD_SELF.sendMessage(player);
                        return;
                    }

                    if (interactions.containsKey(member.getUniqueId())) {
                        KingdomsLang.REGULATOR_INTERACTIONS_ALREADY_ADDED.sendMessage(player, "add", member.getName());
                        return;
                    }

                    // A new member starts with an empty set, so none of their interactions are
                    // enabled until they are toggled in openInteraction.
                    interactions.put(member.getUniqueId(), EnumSet.noneOf(Interactable.class));
                    KingdomsLang.REGULATOR_INTERACTIONS_ADDED.sendMessage(player, "add", member.getName());
                    gui.endConversation();
                    // Rebuilding the menu is what makes the new member's head appear.
                    openInteractions(player, regulator, context);
                }
        ).push("remove-all", () -> {
            if (!kp.hasPermission(StandardKingdomPermission.STRUCTURES)) {
                StandardKingdomPermission.STRUCTURES.sendDeniedMessage(player);
                return;
            }

            // This removes every member's entry in one click; the rebuilt menu shows an empty
            // list.
            interactions.clear();
            openInteractions(player, regulator, context);
        });

        // The "members" option is a template: each pushHead in the loop adds one head that carries
        // the click handlers set just before it.
        ReusableOptionHandler reusable = gui.getReusableOption("members");
        for (UUID id : interactions.keySet()) {
            OfflinePlayer member = Bukkit.getOfflinePlayer(id);
            // A left click edits the member's settings and has no permission check; only a right
            // click removes the member.
            reusable.on(ClickType.LEFT, () -> openInteraction(player, kp, member, regulator, context))
                    .on(ClickType.RIGHT, () -> {
                        // This runs on a later click, after the loop has ended, so removing from
                        // the map cannot disturb the iteration.
                        if (!kp.hasPermission(StandardKingdomPermission.STRUCTURES)) {
                            StandardKingdomPermission.STRUCTURES.sendDeniedMessage(player);
                            return;
                        }
                        interactions.remove(member.getUniqueId());
                        KingdomsLang.REGULATOR_INTERACTIONS_REMOVED.sendMessage(player, new MessageBuilder().withContext(member));
                        openInteractions(player, regulator, context);
                    }).pushHead(member);
        }

        gui.open();

        return gui;
    }

    /**
     * Works like openInteractions but on the attributes map, and a member's head opens
     * openAttribute.
     */
    public InteractiveGUI openAttributes(Player player, Regulator regulator, KingdomItemGUIContext<Structure> context) {
        InteractiveGUI gui = GUIAccessor.prepare(player, "structures/regulator/attributes");
        if (gui == null)
            return null;

        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        Map<UUID, Set<Attribute>> attributes = regulator.getAttributes();
        // Adding follows the same steps as for interactions: a permission check, a chat prompt,
        // then the "add" conversation.
        gui.push("back", () -> open(context)).push("add", () -> {
                    if (!kp.hasPermission(StandardKingdomPermission.STRUCTURES)) {
                        StandardKingdomPermission.STRUCTURES.sendDeniedMessage(player);
                        return;
                    }

                    KingdomsLang.REGULATOR_ATTRIBUTES_ADD.sendMessage(player);
                    gui.startConversation("add");
                },
                name -> {
                    // Checks run in the same order: unknown name, self, already listed. Only a
                    // valid new member ends the conversation.
                    OfflinePlayer member = PlayerUtils.getOfflinePlayer(name);
                    if (member == null) {
                        KingdomsLang.NOT_FOUND_PLAYER.sendMessage(player, "add", name);
                        return;
                    }

                    if (member.getUniqueId().equals(player.getUniqueId())) {
                        KingdomsLang.REGULATOR_ATTRIBUTES_ADD_SELF.sendMessage(player);
                        return;
                    }

                    if (attributes.containsKey(member.getUniqueId())) {
                        KingdomsLang.REGULATOR_ATTRIBUTES_ALREADY_ADDED.sendMessage(player, "add", member.getName());
                        return;
                    }

                    // The member starts with no attributes enabled.
                    attributes.put(member.getUniqueId(), EnumSet.noneOf(Attribute.class));
                    KingdomsLang.REGULATOR_ATTRIBUTES_ADDED.sendMessage(player, "add", member.getName());
                    gui.endConversation();
                    openAttributes(player, regulator, context);
                }
        ).push("remove-all", () -> {
            if (!kp.hasPermission(StandardKingdomPermission.STRUCTURES)) {
                StandardKingdomPermission.STRUCTURES.sendDeniedMessage(player);
                return;
            }

            attributes.clear();
            openAttributes(player, regulator, context);
        });

        ReusableOptionHandler reusable = gui.getReusableOption("members");
        // Each head captures its own member, so a right click removes only that member's entry.
        for (UUID id : attributes.keySet()) {
            OfflinePlayer member = Bukkit.getOfflinePlayer(id);
            reusable.on(ClickType.LEFT, () -> openAttribute(player, member, regulator, context))
                    .on(ClickType.RIGHT, () -> {
                        if (!kp.hasPermission(StandardKingdomPermission.STRUCTURES)) {
                            StandardKingdomPermission.STRUCTURES.sendDeniedMessage(player);
                            return;
                        }
                        attributes.remove(member.getUniqueId());
                        KingdomsLang.REGULATOR_ATTRIBUTES_REMOVED.sendMessage(player, new MessageBuilder().withContext(member));
                        openAttributes(player, regulator, context);
                    }).pushHead(member);
        }

        gui.open();

        return gui;
    }

    public InteractiveGUI openRules(Player player, Regulator regulator, KingdomItemGUIContext<Structure> context) {
        InteractiveGUI gui = GUIAccessor.prepare(player, "structures/regulator/rules");
        if (gui == null)
            return null;

        gui.push("back", () -> open(context));

        // One toggle per Rule constant; "enabled" passes the current state so the button can show
        // it.
        for (Rule rule : Rule.values()) {
            String option = StringUtils.configOption(rule);
            boolean hasRule = regulator.hasRule(rule);

            gui.push(option, () -> {
                if (hasRule) {
                    regulator.getRules().remove(rule);
                } else {
                    regulator.getRules().add(rule);
                    // Only turning AUTO_FILL_TURRETS on triggers an immediate refill of the
                    // turrets on the regulator's land; turning it off has no extra step.
                    if (rule == Rule.AUTO_FILL_TURRETS) {
                        Land land = regulator.getLand();
                        RegulatorManager.refillAllTurrets(land, land.getKingdom(), regulator);
                    }
                }
                // Reopening reads hasRule again for every rule.
                openRules(player, regulator, context);
            }, "enabled", hasRule);
        }

        gui.open();
        return gui;
    }

    @Override
    public Regulator build(KingdomItemBuilder<Structure, StructureStyle, StructureType> builder) {
        // A new regulator starts from the style and location alone; when saved data is loaded,
        // deserialize sets its rules and member maps.
        return new Regulator(builder.getStyle(), builder.getLocation());
    }

    @Override
    public void deserialize(Structure kingdomItem, DeserializationContext<SectionableDataGetter> context) {
        // Base structure fields are read first, then the regulator's own sections.
        super.deserialize(kingdomItem, context);
        Regulator regulator = (Regulator) kingdomItem;
        SectionableDataGetter getter = context.getDataProvider();

        // Rules are stored as enum constant names. Null entries are skipped, and a name that is
        // not a Rule constant makes Enum.valueOf throw IllegalArgumentException, which ends the
        // load.
        regulator.setRules(getter.get("rules").asCollection(new QuickEnumSet<>(Rule.values()),
                (enums, dataGetter) -> {
                    String rule = dataGetter.asString();
                    if (rule != null)
                        enums.add(Rule.valueOf(rule));
                }));
        // Attributes are a map from a UUID key to a list of Attribute names; null names are
        // skipped as they are for rules.
        regulator.setAttributes(getter.get("attributes").asMap(new HashMap<>(),
                (map, key, value) -> {
                    Set<Attribute> attributeSet = value.asCollection(new QuickEnumSet<>(Attribute.values()),
                            (attributes, dataGetter) -> {
                                String attributeValue = dataGetter.asString();
                                if (attributeValue != null)
                                    attributes.add(Attribute.valueOf(attributeValue));
                            });
                    // The key is parsed with asUUID, so a key that isn't a UUID is not mapped to a
                    // player name.
                    map.put(key.asUUID(), attributeSet);
                }));

        // Interactions have the same shape, but each stored string goes straight to
        // Interactable.valueOf without a null check.
        regulator.setInteractions(getter.get("interactions").asMap(new HashMap<>(),
                (map, key, value) -> {
                    Set<Interactable> interactableSet = value.asCollection(new QuickEnumSet<>(Interactable.values()),
                            (interactables, dataGetter) -> interactables.add(Interactable.valueOf(dataGetter.asString())));
                    map.put(key.asUUID(), interactableSet);
                }));

    }
}
