/*
 * Opens the outpost GUI with an upgrade button and adds one entry to its reusable "items" option
 * for each configured item. Clicking an entry opens an amount picker. The picker passes the chosen
 * stack to purchase, together with the cost per item worked out when the GUI was opened. purchase
 * checks the kingdom's resource points and fires OutpostPurchaseItemEvent before it charges
 * anything. Only if no listener cancels does it take the points, log the purchase, give the items
 * and report the total.
 */
package org.renvaro.constants.land.structures.type;

import java.util.Collections;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.structures.OutpostPurchaseItemEvent;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.gui.general.ItemAmountPickerGUI;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.managers.logger.LogManager;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.config.ConfigSection;

/**
 * Structure type for outposts: items of the style's "items" section (each an "item", a "cost" in
 * resource points per item, an expression of the level, and a "max-amount") are bought with an
 * amount picker.
 */
public class StructureOutpost extends StructureType {
    /**
     * "%cost%" is the total for the whole amount, not the cost per item.
     */
    private static final StaticMessenger PURCHASED = new StaticMessenger("{$p}Bought {$s}%amount%x %item% {$p}for {$s}%cost% {$p}resource points.");

    public StructureOutpost() {
        super("outpost");
    }

    @Override
    public InteractiveGUI open(KingdomItemGUIContext<Structure> context) {
        Player player = context.getEvent().getPlayer().getPlayer();
        Structure outpost = context.getEvent().getKingdomItem();
        Kingdom kingdom = outpost.getLand().getKingdom();

        InteractiveGUI gui = GUIAccessor.prepare(player, KingdomsGUI.STRUCTURES_OUTPOST, outpost.getEdits(kingdom));
        if (gui == null) return null;
        pushUpgrade(gui, context, kingdom);

        // Item entries are added only when the style has an "items" section and the GUI layout has
        // an "items" option. Without either, the GUI opens with just the upgrade button.
        ConfigAccessor items = outpost.getStyle().getOption("items").getSection();
        ReusableOptionHandler reusable = gui.getReusableOption("items");
        if (items != null && reusable != null) {
            for (Map.Entry<String, ConfigSection> entry : items.getSection().getSections().entrySet()) {
                String name = entry.getKey();
                ConfigSection section = entry.getValue();
                ConfigSection itemSection = section.getSection("item");
                // An entry with no "item" subsection is skipped, and so it cannot be bought.
                if (itemSection == null) continue;
                ItemStack item = XItemStack.deserialize(itemSection.toBukkitConfigurationSection());
                // The level is bound under both "level" and "lvl". The cast drops the fraction:
                // "2.5 * lvl" at level 3 is 7.5 and costs 7.
                long cost = (long) MathUtils.eval(section.getString("cost"), kingdom, "level", outpost.getLevel(), "lvl", outpost.getLevel());
                // Without "max-amount" the limit is one stack of the item, for example 64.
                int max = section.isSet("max-amount") ? section.getInt("max-amount") : item.getMaxStackSize();

                // Each entry shows a clone, so the item the click handler copies from is never
                // changed by the GUI.
                reusable.setEdits("item", name, "cost", cost, "max", max)
                        .editItem(shown -> item.clone())
                        .onNormalClicks(() -> {
                            // The picker starts from a one-item copy and gets the bounds 1 and max
                            // and the cost per item. Its back button reopens this GUI with the
                            // same context.
                            ItemStack picked = item.clone();
                            picked.setAmount(1);
                            new ItemAmountPickerGUI(player, picked, 1, max, cost,
                                    picker -> picker.push("back", () -> open(context)),
                                    chosen -> purchase(player, kingdom, name, chosen, cost)).open();
                        });
                // This finishes the current entry before the loop configures the next one.
                reusable.done();
            }
        }
        return context.finalizeGUI(gui);
    }

    /**
     * Buys the items for the kingdom's resource points (admins buy for free).
     */
    private static void purchase(Player player, Kingdom kingdom, String name, ItemStack item, long costPerItem) {
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        // The total comes from the chosen amount: 30 points per item times 5 items is 150.
        long cost = costPerItem * item.getAmount();
        // Admins skip this check here and the charge further down. Other players see an error with
        // the total.
        if (!kp.isAdmin() && !kingdom.hasResourcePoints(cost)) {
            KingdomsLang.NEXUS_STRUCTURE_RESOURCEPOINTS.sendError(player, "cost", cost);
            return;
        }

        // The event fires before any points are taken, so a cancelled purchase costs nothing and
        // gives nothing.
        OutpostPurchaseItemEvent.Purchase purchase = new OutpostPurchaseItemEvent.Purchase(name, item.clone(), cost);
        OutpostPurchaseItemEvent event = new OutpostPurchaseItemEvent(kp, Collections.singletonList(purchase));
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        if (!kp.isAdmin()) kingdom.addResourcePoints(-cost);
        // The log gets the event's purchase list as the listeners left it. The charge above and
        // the items given below use the values worked out here.
        LogManager.handleOutpostPurchase(kingdom, player.getUniqueId(), event.getPurchases());
        // Items that do not fit in the inventory are dropped at the player.
        XItemStack.giveOrDrop(player, item.clone());
        player.closeInventory();
        PURCHASED.sendMessage(player, new MessageBuilder().withContext(player)
                .raws("amount", item.getAmount(), "item", name, "cost", cost));
    }
}
