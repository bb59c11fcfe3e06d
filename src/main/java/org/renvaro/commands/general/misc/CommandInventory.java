/*
 * Gives a player a read-only view of another player's inventory through a configured GUI. execute
 * checks the sender, the argument and the permissions, adds the viewer's entity id to a shared
 * static set, then has invsee build the view and opens it. While an id is in that set, the click
 * and drag handlers cancel every event from that player, so nothing in the view can be moved. The
 * close handler removes the id again.
 */
package org.renvaro.commands.general.misc;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.gui.GUIBuilder;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.InventoryInteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.internal.integer.IntHashSet;

public class CommandInventory extends KingdomsCommand implements Listener {
    /**
     * Entity ids of players who currently have a view open. The set is shared by all instances;
     * execute fills it and onClose empties it.
     */
    private static final IntHashSet viewerEntityIds = new IntHashSet();

    public CommandInventory() {
        super("inventory");
    }

    /**
     * Builds the view of target's inventory for viewer but does not open it. Each equipment option
     * is filled only when the target has an item in that slot. setRemainingOptions then fills the
     * rest of the configured layout, and the storage contents are written last, straight into the
     * underlying inventory.
     */
    public static InteractiveGUI invsee(Player viewer, Player target) {
        // held_slot is getHeldItemSlot() + 1, so the zero-based hotbar index 0 is shown as slot 1.
        InventoryInteractiveGUI gui = (InventoryInteractiveGUI) new GUIBuilder(KingdomsGUI.INVSEE)
                .forPlayer(viewer)
                .withSettings(new MessageBuilder().withContext(target)
                        .raw("target", target.getName())
                        .raw("held_slot", target.getInventory().getHeldItemSlot() + 1)
                )
                .inventoryGUIOnly()
                .build();
        Inventory inv = gui.getInventory();
        ConfigSection config = gui.getConfig();

        ItemStack mainhand;
        // Empty hands are detected by an AIR item type. Armour pieces below are skipped on null
        // instead.
        if ((mainhand = target.getInventory().getItemInMainHand()).getType() != Material.AIR) {
            gui.option("mainhand").editItem(i -> mainhand).done();
        }
        ItemStack offhand;
        if ((offhand = target.getInventory().getItemInOffHand()).getType() != Material.AIR) {
            gui.option("offhand").editItem(i -> offhand).done();
        }
        EntityEquipment equipment;
        if ((equipment = target.getEquipment()).getHelmet() != null) {
            gui.option("helmet").editItem(i -> equipment.getHelmet()).done();
        }
        if (equipment.getChestplate() != null) {
            gui.option("chestplate").editItem(i -> equipment.getChestplate()).done();
        }
        if (equipment.getLeggings() != null) {
            gui.option("leggings").editItem(i -> equipment.getLeggings()).done();
        }
        if (equipment.getBoots() != null) {
            gui.option("boots").editItem(i -> equipment.getBoots()).done();
        }
        gui.setRemainingOptions();

        // Main storage first, then the hotbar below it
        int cur = 9 * (config.getInt("context-start-row") - 1);
        // Each row holds 9 slots, so cur starts at the configured row: with context-start-row 2,
        // cur is 9. For a 36-slot storage array, slots 9 to 35 fill GUI slots 9 to 35, then hotbar
        // slots 0 to 8 follow in 36 to 44.
        ItemStack[] contents = target.getInventory().getStorageContents();
        for (int i = 9; i < contents.length; i++) inv.setItem(cur++, contents[i]);
        for (int i = 0; i < 9; i++) inv.setItem(cur++, contents[i]);
        return gui;
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;

        if (!context.assertArgs(1)) {
            context.sendError(KingdomsLang.COMMAND_INVENTORY_USAGE);
            return;
        }

        Player receiver = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();
        // The others permission skips all three kingdom checks below. Without it, a null kingdom
        // has already returned, so kingdom is non-null at the membership test.
        boolean allowOthers = context.hasPermission(KingdomsPluginPermission.COMMAND_INVENTORY_OTHERS);
        if (kingdom == null && !allowOthers) {
            context.sendError(KingdomsLang.NO_KINGDOM_DEFAULT);
            return;
        }
        if (!allowOthers && !kp.hasPermission(StandardKingdomPermission.INVSEE)) {
            context.sendError(KingdomsLang.COMMAND_INVENTORY_PERMISSION);
            return;
        }

        Player target = context.getPlayer(0);
        // A null target ends the command with no message sent from here.
        if (target == null) return;
        if (!allowOthers && !kingdom.isMember(target)) {
            context.sendError(KingdomsLang.COMMAND_INVENTORY_NOT_IN_KINGDOM, "target", target.getName());
            return;
        }

        // The id is recorded before the view opens, so the handlers treat this player as a viewer
        // from the start.
        viewerEntityIds.add(receiver.getEntityId());
        invsee(receiver, target).open(false, false);
    }

    /**
     * At LOWEST priority the cancellation is set before later handlers see the event. Events that
     * are already cancelled are skipped.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (viewerEntityIds.contains(event.getView().getPlayer().getEntityId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (viewerEntityIds.contains(event.getView().getPlayer().getEntityId())) {
            event.setCancelled(true);
        }
    }

    /**
     * Only closing a chest-type inventory removes the viewer id. Closing any other type leaves it
     * in the set, and that player's clicks stay cancelled.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (event.getInventory().getType() != InventoryType.CHEST) return;
        viewerEntityIds.remove(event.getPlayer().getEntityId());
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext context) {
        if (context.isAtArg(0)) {
            if (context.hasPermission(KingdomsPluginPermission.COMMAND_INVENTORY_OTHERS)) {
                return context.getPlayers(0);
            }
            KingdomPlayer kp = context.getKingdomPlayer();
            Kingdom kingdom;
            // Without a kingdom, the only suggestion is built from the no-kingdom message text.
            if ((kingdom = kp.getKingdom()) == null) {
                return tabComplete(KingdomsLang.NO_KINGDOM_DEFAULT.parse());
            }
            return context.getKingdomPlayers(kingdom, 0);
        }
        return emptyTab();
    }
}
