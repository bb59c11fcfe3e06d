/*
 * Gives the siege cannon structure its menu, where a player can take the cannon's seat or load one
 * round of ammo. A player can sit only when no one already handles the cannon and the mass-war
 * setting allows it. Loading an item matches it against the style's "projectiles" sections. A
 * matching item is taken from the stack and loads the cannon with that section. Only one round can
 * be loaded at a time.
 */
package org.renvaro.constants.land.structures.type;

import java.util.Map;
import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.config.KingdomsConfig.Invasions;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.land.structures.objects.SiegeCannon;
import org.renvaro.events.items.KingdomItemEmbeddedEvent;
import org.renvaro.gui.GUIBuilder;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.InventoryInteractiveGUI;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.ItemMatcher;
import org.renvaro.managers.Masswar;
import org.renvaro.managers.structures.SiegeCannonAmmo;
import org.renvaro.utils.config.ConfigSection;

public class StructureSiegeCannon extends StructureType {

    public StructureSiegeCannon() {
        super("siege-cannon");
    }

    @Override
    public InteractiveGUI open(KingdomItemGUIContext<Structure> context) {
        KingdomItemEmbeddedEvent event = context.getEvent();
        Player player = event.getPlayer().getPlayer();
        Structure structure = (Structure) event.getKingdomItem();
        Kingdom kingdom = structure.getLand().getKingdom();
        SiegeCannon cannon = (SiegeCannon) structure;
        // The menu is inventory-only, and its settings come from cannon.getEdits for the land's
        // kingdom.
        InventoryInteractiveGUI inventoryGUI = new GUIBuilder("structures/siege-cannon").forPlayer(player).withSettings(
                cannon.getEdits(kingdom)
        ).inventoryGUIOnly().build();

        if (inventoryGUI == null)
            return null;

        pushUpgrade(inventoryGUI, context, kingdom);


        // Sitting is refused while another handler is set. While MASSWAR_ALLOW_SIEGE_CANNONS is
        // on, sitting is also refused unless a mass war is running.
        inventoryGUI.push("sit", () -> {
            if (cannon.getHandler() != null) {
                KingdomsLang.SIEGE_CANNON_OCCUPIED.sendError(player);
                return;
            }
            if (Invasions.MASSWAR_ALLOW_SIEGE_CANNONS.getManager().getBoolean() && !Masswar.getInstance().isRunning()) {
                KingdomsLang.SIEGE_CANNON_MASSWAR_ONLY.sendError(player);
                return;
            }

            cannon.sit(player);
            KingdomsLang.SIEGE_CANNON_SIT.sendMessage(player);

        });

        // Runs when an item is placed in the menu's interactable slot; cancelling the handler
        // refuses the placement.
        inventoryGUI.onInteractableSlot(handler -> {
            // A loaded cannon takes no more ammo until its current round is used.
            if (cannon.isLoaded()) {
                KingdomsLang.SIEGE_CANNON_ALREADY_LOADED.sendError(player);
                handler.setCancelled(true);
                return;
            }

            ItemStack item = handler.getItem();
            // Fails at once, with the style's name in the message, if the style has no projectiles
            // section.
            ConfigSection projectiles = Objects.requireNonNull(structure.getStyle().getOption("projectiles").getSection(),
                    () -> "Projectiles option not present for " + structure.getStyle().getName())
                    .getSection();
            ConfigSection ammo = null;
            // The loop does not break, so if several projectile entries match the item, the last
            // one matched is used.
            for (Map.Entry<String, ConfigSection> entry : projectiles.getSections().entrySet()) {
                ConfigSection value = entry.getValue();
                ConfigSection section = value.getSection("item");
                ItemMatcher matcher = new ItemMatcher(section);

                if (matcher.matches(item)) {
                    ammo = entry.getValue();
                }
            }

            if (ammo == null) {
                KingdomsLang.SIEGE_CANNON_NOT_AMMO.sendError(player);
                handler.setCancelled(true);
                return;
            }


            // After items are set to be returned, the stack is reduced by one round, for example
            // from 5 items to 4.
            handler.setReturnItems(true);
            item.setAmount(item.getAmount() - 1);
            cannon.load(new SiegeCannonAmmo(ammo));
            cannon.playSound("load");
            KingdomsLang.SIEGE_CANNON_READY_FIRE.sendMessage(player);

            // A handler already sitting in the cannon is told it is ready too, unless the handler
            // is the player who loaded it.
            if (player != cannon.getHandler() && cannon.getHandler() != null) {
                KingdomsLang.SIEGE_CANNON_READY_FIRE.sendMessage(cannon.getHandler());
            }
        });

        // The caller receives whatever finalizeGUI returns for this menu.
        return context.finalizeGUI(inventoryGUI);
    }

    @Override
    public SiegeCannon build(KingdomItemBuilder<Structure, StructureStyle, StructureType> builder) {
        return new SiegeCannon(builder.getStyle(), builder.getLocation());
    }
}
