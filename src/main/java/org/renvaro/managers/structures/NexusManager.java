/*
 * Builds the in-game nexus menus for a kingdom or nation and handles their clicks: powerups, misc
 * and champion upgrades, turret and structure purchases, the resource point converter, settings,
 * shields, relations, members and ranks. Each instance binds one group and one viewing player. The
 * static block registers entry points that build an instance and open a single screen. Buttons
 * call sibling open methods, so moving between screens means building a fresh GUI, and every
 * successful change reopens the screen. Paid actions follow one order: permission check, limit and
 * balance checks, a cancellable event, then deduction and state change. The flag cooldown is the
 * only static state.
 */
package org.renvaro.managers.structures;

import java.awt.Color;
import java.awt.Dimension;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.renvaro.commands.general.misc.CommandColor;
import org.renvaro.commands.general.misc.CommandKick;
import org.renvaro.commands.general.ranking.CommandPromote;
import org.renvaro.commands.general.resourcepoints.CommandResourcePointsDeposit;
import org.renvaro.commands.general.resourcepoints.CommandResourcePointsWithdraw;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.KingdomsConfig.Invasions;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.logs.lands.LogKingdomInvaded;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogPurchaseStructure;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogPurchaseTurret;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.RelationAttribute;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.group.upgradable.Powerup;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.data.Pair;
import org.renvaro.events.general.ChampionChangeEvent;
import org.renvaro.events.general.GroupFlagChangeEvent;
import org.renvaro.events.general.GroupResourcePointConvertEvent;
import org.renvaro.events.general.GroupShieldPurchaseEvent;
import org.renvaro.events.general.KingdomPacifismStateChangeEvent;
import org.renvaro.events.general.ranks.PlayerRankChangeContext;
import org.renvaro.events.general.ranks.RankEvent;
import org.renvaro.events.general.ranks.RankIdentifier;
import org.renvaro.events.general.upgrade.GroupUpgradeToggleEvent;
import org.renvaro.events.general.upgrade.KingdomChampionUpgradeUpgradeEvent;
import org.renvaro.events.general.upgrade.KingdomMiscUpgradeToggleEvent;
import org.renvaro.events.general.upgrade.KingdomMiscUpgradeUpgradeEvent;
import org.renvaro.events.general.upgrade.KingdomPowerupUpgradeEvent;
import org.renvaro.events.general.upgrade.UpgradeEvent;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.GUIBuilder;
import org.renvaro.gui.GUIConfig;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.InteractiveGUIManager;
import org.renvaro.gui.InventoryInteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.managers.ResourcePointManager;
import org.renvaro.managers.land.protection.KingdomVaultManager;
import org.renvaro.managers.land.protection.MiscUpgradeManager;
import org.renvaro.managers.logger.LogManager;
import org.renvaro.managers.logger.gui.KingdomLogGUI;
import org.renvaro.managers.mails.MailUserAgent;
import org.renvaro.managers.turrets.TurretManager;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.cooldown.Cooldown;
import org.renvaro.utils.internal.enumeration.OrderedSet;
import org.renvaro.utils.string.StringUtils;
import org.renvaro.utils.time.TimeFormatter;
import org.renvaro.utils.time.TimeUtils;

/**
 * Instances are short-lived: each entry point creates one, and its screens keep referring back to
 * it through method references for their back buttons and for reopening after a change.
 */
public final class NexusManager {
    /**
     * Static and keyed by group id, so the flag-change cooldown applies to the whole group
     * whichever member or instance sets the flag; an entry is added only after a flag change goes
     * through uncancelled.
     */
    private static final Cooldown<UUID> flagCooldown = new Cooldown<>();
    private final Group group;
    private final Player viewer;
    private final KingdomPlayer kingdomPlayer;
    /**
     * Placeholder context built once in the constructor; prepareGui uses it directly and the
     * settings and members screens take clones of it with extra placeholders.
     */
    private final MessageBuilder messageBuilder;
    /**
     * Same object as group when the group is a Kingdom, otherwise null; openSettings guards its
     * kingdom-only parts with a null check on this field.
     */
    private final Kingdom kingdom;
    /**
     * True when the group is a Nation; it picks nation-level permission checks in ranks, settings
     * and shields and the nation GUI in relations.
     */
    private final boolean nation;

    static {
        // Each registration lets the GUI be opened on its own, outside the nexus chain, by
        // building a fresh manager for the context's kingdom and sender; where a back hook is
        // supplied here it only closes the inventory rather than returning to a nexus screen.
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_NEXUS, c -> new NexusManager(c.getKingdom(), c.senderAsPlayer()).openNexus());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_STRUCTURES, c -> new NexusManager(c.getKingdom(), c.senderAsPlayer()).openStructures());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_TURRETS, c -> new NexusManager(c.getKingdom(), c.senderAsPlayer()).openTurrets());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_SETTINGS_SETTINGS, c -> new NexusManager(c.getKingdom(), c.senderAsPlayer()).openSettings());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_SETTINGS_RELATIONS, c -> new NexusManager(c.getKingdom(), c.senderAsPlayer()).openRelations(gui -> gui.push("back", () -> c.senderAsPlayer().closeInventory())));
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_MEMBERS, c -> new NexusManager(c.getKingdom(), c.senderAsPlayer()).openMembers(0));
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_RANKS_RANKS, c -> new NexusManager(c.getKingdom(), c.senderAsPlayer()).openRanks());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_SETTINGS_SHIELDS, c -> new NexusManager(c.getKingdom(), c.senderAsPlayer()).openShields());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_CHAMPION$UPGRADES, c -> new NexusManager(c.getKingdom(), c.senderAsPlayer()).openChampionUpgrades());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_MISC$UPGRADES, c -> new NexusManager(c.getKingdom(), c.senderAsPlayer()).openMiscUpgrades());
        GUIConfig.registerIndependentGUI(KingdomsGUI.MAILS_MAILBOX, c -> {
            InteractiveGUI gui = MailUserAgent.getMailbox(c.senderAsPlayer(), c.getKingdom(), g -> g.push("back", () -> c.senderAsPlayer().closeInventory()));
            // A null mailbox is passed back as null so the registry can tell that nothing was
            // opened.
            if (gui == null) return null;
            gui.open();
            return gui;
        });
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_LOGS, c -> {
            Player p = c.senderAsPlayer();
            // The callback adds a back button that closes the inventory and then opens the log
            // GUI, which is why openGUI's result is what gets returned.
            return new KingdomLogGUI(p, c.getKingdom(), 0, gui -> {
                gui.push("back", p::closeInventory);
                gui.open();
            }).openGUI();
        });
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_RESOURCE$POINTS$CONVERTER, c -> new NexusManager(c.getKingdom(), c.senderAsPlayer()).openRp(gui -> gui.push("back", () -> c.senderAsPlayer().closeInventory())));
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_MEMBER, c -> {
            KingdomPlayer member;
            // With one argument the first argument is resolved to an offline player; an unknown
            // player yields null and a player outside the sender's kingdom gets an error. With no
            // argument the sender sees their own member page.
            if (c.assertArgs(1)) {
                OfflinePlayer offlinePlayer = c.getOfflinePlayer(0);
                if (offlinePlayer == null) return null;
                member = KingdomPlayer.getKingdomPlayer(offlinePlayer);
                if (!c.getKingdom().isMember(member)) {
                    c.sendError(KingdomsLang.NOT_FOUND_IN_YOUR_KINGDOM);
                    return null;
                }
            } else {
                member = c.getKingdomPlayer();
            }

            return new NexusManager(c.getKingdom(), c.senderAsPlayer())
                    .openMember(member, g -> g.push("back", () -> c.senderAsPlayer().closeInventory()));
        });
    }

    /**
     * Rejects a null group or player. The message context player is the viewer when they belong to
     * the group, otherwise the kingdom's king or, for a nation, the capital's king, so
     * placeholders resolve against a member of the group even when an outside viewer opens it.
     */
    public NexusManager(Group group, Player player) {
        this.group = Objects.requireNonNull(group, "Group cannot be null");
        this.viewer = Objects.requireNonNull(player, "Viewer player cannot be null");
        this.kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        this.nation = group instanceof Nation;
        this.kingdom = group instanceof Kingdom ? (Kingdom) group : null;

        OfflinePlayer messagePlayer;
        if (kingdom != null) {
            if (kingdom.isMember(player)) messagePlayer = player;
            else messagePlayer = Bukkit.getOfflinePlayer(kingdom.getKingId());
        } else {
            // Any group that is not a Kingdom is cast to Nation here, and nation membership is
            // checked with the viewer's kingdom id rather than with the player.
            Nation nation = (Nation) group;
            if (nation.isMember(kingdomPlayer.getKingdomId())) messagePlayer = player;
            else messagePlayer = nation.getCapital().getKing().getOfflinePlayer();
        }
        this.messageBuilder = new MessageBuilder().withContext(messagePlayer);
    }

    /**
     * Plugin-level bypass: holders of the structures interact permission pass the kingdom and
     * nation permission checks made in this class.
     */
    public static boolean admin(Player player) {
        return KingdomsPluginPermission.STRUCTURES_INTERACT.hasPermission(player, false);
    }

    /**
     * Calling this static method forces class initialization, which runs the static block and so
     * registers all the independent GUIs above.
     */
    public static void init() {
    }

    /**
     * Returns null when nexus() refused the viewer or the GUI could not be prepared, and in that
     * case nothing is opened.
     */
    public final InteractiveGUI openNexus() {
        final InteractiveGUI gui = nexus();
        if (gui == null) return null;
        gui.open();
        return gui;
    }

    /**
     * Builds the main nexus screen without opening it. Needs the kingdom NEXUS permission unless
     * the viewer has the plugin bypass. Navigation buttons open sibling screens, and one option
     * per Powerup shows its level, cost and max level and upgrades it on click.
     */
    public final InteractiveGUI nexus() {
        if (!admin(viewer) && !kingdomPlayer.hasPermission(StandardKingdomPermission.NEXUS)) {
            StandardKingdomPermission.NEXUS.sendDeniedMessage(viewer);
            return null;
        }

        final InteractiveGUI gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_NEXUS);
        if (gui == null) return null;

        // The converter's back button calls returnItems on the converter before reopening the
        // nexus, so items placed in its slots go back to the viewer instead of staying in the
        // closed GUI.
        gui.push("members", () -> openMembers(0))
                .push("settings", this::openSettings)
                .push("ranks", this::openRanks)
                .push("nexus-chest", this::openNexusChest)
                .push("misc-upgrades", this::openMiscUpgrades)
                .push("champion-upgrades", this::openChampionUpgrades)
                .push("structures", this::openStructures)
                .push("turrets", this::openTurrets)
                .push("resource-points", () -> openRp(gui2 -> gui2.push("back", () -> {
                    ((InventoryInteractiveGUI) gui2).returnItems();
                    openNexus();
                })));
        gui.push("mailbox", () -> {
            final InteractiveGUI mail = MailUserAgent.getMailbox(viewer, kingdom, g -> g.push("back", this::openNexus));
            if (mail == null) return;
            mail.open();
        });
        gui.push("logs", () -> new KingdomLogGUI(viewer, kingdom, 0, gui2 -> {
            gui2.push("back", this::openNexus);
            gui2.open();
        }).openGUI());

        // The max level comes from this GUI's settings and is read once per build; the level and
        // cost on the item are snapshots, while the click handler reads the level and cost again
        // at click time.
        for (Powerup powerup : Powerup.values()) {
            final int max = powerup.getMaxLevel(gui.getSettings());
            final MessageBuilder builder = new MessageBuilder().raw("name", powerup.getDisplayName())
                    .raw("powerup", powerup.getDisplayName())
                    .raw("level", kingdom.getUpgradeLevel(powerup))
                    .raw("cost", kingdom.getUpgradeCost(powerup))
                    .raw("max-level", max);
            gui.option(StringUtils.configOption(powerup)).setSettings(builder)
                    .onNormalClicks(h -> {
                        if (!StructureManager.hasPermission(viewer, StandardKingdomPermission.UPGRADE)) {
                            StandardKingdomPermission.UPGRADE.sendDeniedMessage(viewer);
                            return;
                        }

                        // Example: with max 5, a current level of 5 is refused with the max
                        // message, while 4 goes on to the balance check and an event for 4 to 5.
                        int current = kingdom.getUpgradeLevel(powerup);
                        if (current >= max) {
                            h.sendError(KingdomsLang.UPGRADES_POWERUP_MAX);
                            return;
                        }

                        long cost = kingdom.getUpgradeCost(powerup);
                        // Admin players skip both this balance check and the deduction below.
                        if (!kingdomPlayer.isAdmin() && !kingdom.hasResourcePoints(cost)) {
                            h.sendError(KingdomsLang.UPGRADES_POWERUP_NOT_ENOUGH_RESOURCEPOINTS);
                            return;
                        }
                        // Listeners may cancel the upgrade or change the new level; the amount
                        // deducted afterwards is still the local cost computed above, not a value
                        // read back from the event.
                        KingdomPowerupUpgradeEvent event = new KingdomPowerupUpgradeEvent(kingdom, powerup, kingdomPlayer, current, current + 1, cost);
                        Bukkit.getPluginManager().callEvent(event);
                        if (event.isCancelled()) return;

                        if (!kingdomPlayer.isAdmin()) kingdom.addResourcePoints(-cost);
                        kingdom.setUpgradeLevel(powerup, event.getNewLevel());
                        h.getSettings().raw("new_level", event.getNewLevel());
                        h.sendMessage(KingdomsLang.UPGRADES_POWERUP_UPGRADE);
                        // Reopening rebuilds the screen so this option shows the new level and
                        // next cost.
                        openNexus();
                    }).done();
        }
        return gui;
    }

    /**
     * Every screen built through this shares the constructor's message context.
     */
    private InteractiveGUI prepareGui(KingdomsGUI kingdomsGui) {
        return GUIAccessor.prepare(viewer, kingdomsGui, messageBuilder);
    }

    /**
     * Lists every registered turret style as a purchase button. Each button's cost is computed
     * once here from the kingdom and captured by its click handler, so the amount charged is the
     * one shown when the screen was built.
     */
    public final InteractiveGUI openTurrets() {
        if (!admin(viewer) && !kingdomPlayer.hasPermission(StandardKingdomPermission.TURRETS)) {
            StandardKingdomPermission.TURRETS.sendDeniedMessage(viewer);
            return null;
        }
        final InteractiveGUI gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_TURRETS);
        if (gui == null) return null;
        gui.push("back", this::openNexus);


        PlayerInventory inventory = viewer.getInventory();
        for (Map.Entry<String, TurretStyle> entry : TurretRegistry.getStyles().entrySet()) {
            TurretStyle style = entry.getValue();
            long cost = (long) style.getCost(kingdom);

            // A style without an item aborts building the whole screen with an exception, since a
            // purchase would have nothing to hand out.
            if (!style.hasItem()) throw new IllegalStateException("Misconfigured turret '" + style.getName() + "' no 'item' option present.");

            gui.push(StringUtils.configOption(entry.getKey()), () -> {
                // firstEmpty returns -1 when no slot is free; the check runs before payment, so a
                // viewer with a full inventory is refused without being charged and the menu
                // closes.
                if (inventory.firstEmpty() == -1) {
                    KingdomsLang.NEXUS_TURRET_INVENTORY_FULL.sendMessage(viewer);
                    viewer.closeInventory();
                    return;
                }
                if (!kingdomPlayer.isAdmin()){
                    if (!kingdom.hasResourcePoints(cost)) {
                        KingdomsLang.NEXUS_TURRET_RESOURCEPOINTS.sendError(viewer, "cost", cost);
                        return;
                    }
                    kingdom.addResourcePoints(-cost);
                }
                ItemStack item = style.buildItem(kingdom);

                if (item != null) inventory.addItem(item);
                KingdomsLang.NEXUS_TURRET_PURCHASED.sendMessage(viewer, "turret", style.getDisplayName(), "cost", cost);
                // The log entry records one turret at this cost; the function passed second
                // receives an existing log entry and builds a new one from that entry's cost and
                // amount totals for this viewer and style.
                LogManager.handlePurchase(kingdom, new LogPurchaseTurret(cost, viewer.getUniqueId(), 1, style), logger -> {
                    return new LogPurchaseTurret(logger.getResourcePointsCost(), viewer.getUniqueId(), logger.getAmount(), style);
                });
            }, "cost", cost);
        }
        gui.open();
        return gui;
    }

    /**
     * Same purchase flow as turrets, except nexus-type structures are skipped, a full inventory
     * only sends an error and leaves the menu open, and the item is added through
     * XItemStack.addItems.
     */
    public final InteractiveGUI openStructures() {
        if (!admin(viewer) && !kingdomPlayer.hasPermission(StandardKingdomPermission.STRUCTURES)) {
            StandardKingdomPermission.STRUCTURES.sendDeniedMessage(viewer);
            return null;
        }
        final InteractiveGUI gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_STRUCTURES);
        if (gui == null) return null;
        gui.push("back", this::openNexus);

        final PlayerInventory inventory = viewer.getInventory();
        for (StructureStyle style : StructureRegistry.getStyles().values()) {
            // Nexus structures are never offered for sale in this menu.
            if (style.getType().isNexus()) continue;
            long cost = (long) style.getCost(kingdom);

            if (!style.hasItem()) throw new IllegalStateException("Misconfigured structure '" + style.getName() + "' no 'item' option present.");
            gui.push(style.getName(), () -> {
                if (inventory.firstEmpty() == -1) {
                    KingdomsLang.NEXUS_STRUCTURE_INVENTORY_FULL.sendError(viewer);
                    return;
                }
                if (!kingdomPlayer.isAdmin()) {
                    if (!kingdom.hasResourcePoints(cost)) {
                        KingdomsLang.NEXUS_STRUCTURE_RESOURCEPOINTS.sendError(viewer, "cost", cost);
                        return;
                    }
                    kingdom.addResourcePoints(-cost);
                }
                ItemStack item = style.buildItem(kingdom);

                if (item != null) XItemStack.addItems(viewer.getInventory(), false, item);
                KingdomsLang.NEXUS_STRUCTURE_PURCHASED.sendMessage(viewer, "structure", style.getDisplayName(), "cost", cost);
                LogManager.handlePurchase(kingdom, new LogPurchaseStructure(cost, viewer.getUniqueId(), 1, style), logger -> {
                    return new LogPurchaseStructure(logger.getResourcePointsCost(), viewer.getUniqueId(), logger.getAmount(), style);
                });
            }, "cost", cost);
        }
        gui.open();
        return gui;
    }


    /**
     * Checks run in order: NEXUS_CHEST permission or plugin bypass, then the creative-mode block
     * unless the player is a kingdom admin or holds the creative bypass permission, then
     * membership; only when all pass does the chest sound play and the kingdom's chest open.
     */
    public final void openNexusChest() {
        if (!admin(viewer) && !kingdomPlayer.hasPermission(StandardKingdomPermission.NEXUS_CHEST)) {
            StandardKingdomPermission.NEXUS_CHEST.sendDeniedMessage(viewer);
            return;
        }
        if (!kingdomPlayer.isAdmin() && viewer.getGameMode() == GameMode.CREATIVE && !KingdomsPluginPermission.GUIS_BYPASS_CREATIVE.hasPermission(viewer, false)) {
            KingdomsLang.GUIS_CREATIVE.sendError(viewer);
            return;
        }
        if (!kingdomPlayer.isAdmin() && !kingdom.isMember(kingdomPlayer)) {
            KingdomsLang.NEXUS_CHEST_OTHERS.sendMessage(viewer);
            viewer.closeInventory();
            return;
        }

        XSound.BLOCK_CHEST_OPEN.play(viewer);
        final Inventory inventory = kingdom.getNexusChest();
        // Non-admins are registered with the vault manager before openInventory, so the
        // registration is already in place when the chest is shown.
        if (!kingdomPlayer.isAdmin()) KingdomVaultManager.asViewer(viewer);
        viewer.openInventory(inventory);
    }

    /**
     * Opens a fresh converter; the callback lets the caller add buttons such as back before the
     * GUI opens.
     */
    public final InventoryInteractiveGUI openRp(Consumer<InteractiveGUI> additionalGuiCallback) {
        return openRpGui(additionalGuiCallback, false);
    }

    /**
     * On the first call this builds the converter. With refresh true it reuses the GUI the viewer
     * already has open, resets its options, recomputes total_worth from the items in its slots and
     * wires every button again. The delayed interactable-slot hook calls this method again with
     * refresh true, so the shown worth follows each change to the slots.
     */
    private InventoryInteractiveGUI openRpGui(Consumer<InteractiveGUI> additionalGuiCallback, boolean refresh) {
        final MessageBuilder msg = new MessageBuilder().withContext(viewer);
        final InventoryInteractiveGUI gui;

        if (!refresh) {
            msg.raw("total_worth", 0);
            // The nation variant of the screen is used when the group is not a Kingdom;
            // total_worth starts at 0 because the slots begin empty.
            gui = (InventoryInteractiveGUI) new GUIBuilder((group instanceof Kingdom) ? KingdomsGUI.STRUCTURES_NEXUS_RESOURCE$POINTS$CONVERTER : KingdomsGUI.STRUCTURES_NEXUS_NATION_RESOURCE$POINTS$CONVERTER)
                    .forPlayer(viewer)
                    .withSettings(msg)
                    .inventoryGUIOnly().build();
        } else {
            // The open GUI is found under the viewer's entity id in the GUI manager and cast back
            // to an inventory GUI.
            gui = (InventoryInteractiveGUI) InteractiveGUIManager.getGuis().get(viewer.getEntityId());
            gui.resetOptions();
            gui.setSettings(msg.raw("total_worth", ResourcePointManager.convertToResourcePoints(XItemStack.stack(gui.getInteractableItems()), null).getKey()));
        }
        if (gui == null) return null;
        KingdomPlayer kPlayer = KingdomPlayer.getKingdomPlayer(viewer);
        gui.onDelayedInteractableSlot(g -> openRpGui(additionalGuiCallback, true));
        // Set once Apply has run, so the close hook below does not hand back items that were
        // already converted or already returned.
        AtomicBoolean success = new AtomicBoolean(false);

        gui.push("apply",() -> {
            // Slot contents are merged with XItemStack.stack before conversion; the pair's key is
            // the point value and its value is passed to donate as the leftovers.
            List<ItemStack> items = XItemStack.stack(gui.getInteractableItems());
            Pair<Long, List<ItemStack>> pair = ResourcePointManager.convertToResourcePoints(items, null);
            GroupResourcePointConvertEvent event;

            // donate fires the convert event; the amount added and the leftovers handed back are
            // read from the event, so a listener can change them, and a cancelled event returns
            // the slot items instead.
            if (!(event = kPlayer.donate(
                    group,
                    pair.getKey(),
                    items,
                    pair.getValue()
            )).isCancelled()) {
                long donated = event.getAmount();
                List<ItemStack> leftOvers = event.getLeftOvers();
                group.addResourcePoints(donated);
                if (leftOvers != null) XItemStack.giveOrDrop(viewer, true, leftOvers.toArray(new ItemStack[0]));
                KingdomsLang.NEXUS_RESOURCE_POINTS.sendMessage(viewer, "amount", StringUtils.toFancyNumber(donated));
            } else gui.returnItems();
            success.set(true);
            // A fresh converter is opened after applying, with the same caller hook, so the slots
            // start empty again.
            openRp(additionalGuiCallback);
        });
        // Deposit and withdraw buttons exist only when the group is a Kingdom; a nation converter
        // gets only Apply and the caller's buttons.
        Kingdom kingdom = group instanceof Kingdom ? (Kingdom) group : null;

        if (kingdom != null) {
            gui.push("deposit", () -> {
                // Stops when no bank service is available; otherwise the slot items are returned
                // and cleared so a later return does not hand them out a second time, and then the
                // chat prompt starts.
                if (ServiceHandler.bankServiceNotAvailable(viewer)) return;
                gui.returnItems();
                gui.clearReturnableItems();
                KingdomsLang.NEXUS_RESOURCE_POINTS_ENTER_VALUE.sendMessage(viewer);
                gui.startConversation("deposit", true);
            }, input -> {
                long deposit;
                try {
                    deposit = Long.parseLong(input);
                } catch (NumberFormatException e) {
                    KingdomsLang.INVALID_NUMBER.sendError(viewer, new MessageBuilder()
                            .raws("needed", "rp",
                                    "arg", input)
                            .withContext(viewer));
                    return;
                }
                if (deposit == 0) {
                    KingdomsLang.COMMAND_RESOURCEPOINTS_ZERO.sendError(viewer);
                    return;
                }
                if (deposit < 0) {
                    KingdomsLang.COMMAND_RESOURCEPOINTS_NEGATIVE.sendError(viewer);
                    return;
                }

                // The conversation ends and the converter reopens only when the deposit logic
                // reports success; on failure the viewer can type another value.
                if (CommandResourcePointsDeposit.handleDeposit(kPlayer, viewer, kingdom, deposit)) {
                    gui.endConversation();
                    openRp(additionalGuiCallback);
                }
            }).push("withdraw", () -> {
                if (ServiceHandler.bankServiceNotAvailable(viewer)) return;
                gui.returnItems();
                gui.clearReturnableItems();
                KingdomsLang.NEXUS_RESOURCE_POINTS_ENTER_VALUE.sendMessage(viewer);
                gui.startConversation("withdraw", true);
            }, input -> {
                long withdraw;
                try {
                    withdraw = Long.parseLong(input);
                } catch (NumberFormatException e) {
                    KingdomsLang.INVALID_NUMBER.sendError(viewer, new MessageBuilder()
                            .raws("needed", "rp",
                                    "arg", input)
                            .withContext(viewer));
                    return;
                }

                if (withdraw == 0) {
                    KingdomsLang.COMMAND_RESOURCEPOINTS_ZERO.sendError(viewer);
                    return;
                }
                if (withdraw < 0) {
                    KingdomsLang.COMMAND_RESOURCEPOINTS_NEGATIVE.sendError(viewer);
                    return;
                }

                if (CommandResourcePointsWithdraw.handleWithdraw(kPlayer, viewer, kingdom, withdraw)) {
                    gui.endConversation();
                    openRp(additionalGuiCallback);
                }
            });
        }
        // Closing the converter without a completed Apply hands back whatever is still in its
        // slots.
        gui.onClose(() -> {
            if (!success.get()) gui.returnItems();
        });
        // The caller's hook runs on every build, refreshes included, so caller buttons such as
        // back are added again after resetOptions cleared them.
        additionalGuiCallback.accept(gui);
        // A refresh re-applies options to the GUI that is already open instead of opening it a
        // second time.
        if (!refresh) gui.open();
        else gui.setRemainingOptions();
        return gui;
    }

    public final InteractiveGUI openMiscUpgrades() {
        return openMiscUpgrades(false);
    }

    /**
     * Misc upgrade levels are stored signed: the absolute value is the level and a negative value
     * marks the upgrade as disabled, so toggling flips the sign and keeps the level. Without the
     * plugin bypass the viewer must belong to the kingdom unless allowOthersMU is true, and must
     * hold UPGRADE.
     */
    public final InteractiveGUI openMiscUpgrades(boolean allowOthersMU) {
        if (!admin(viewer)) {
            if (!allowOthersMU && !kingdom.isMember(kingdomPlayer)) {
                KingdomsLang.NEXUS_MISC_UPGRADES_OTHERS.sendError(viewer);
                viewer.closeInventory();
                return null;
            }
            if (!kingdomPlayer.hasPermission(StandardKingdomPermission.UPGRADE)) {
                StandardKingdomPermission.UPGRADE.sendDeniedMessage(viewer);
                viewer.closeInventory();
                return null;
            }
        }

        final InteractiveGUI gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_MISC$UPGRADES);
        gui.push("back", this::openNexus);

        for (MiscUpgrade miscUpgrade : MiscUpgrade.getRegistry().getRegistry().values()) {
            final Messenger displayName = miscUpgrade.getDisplayName();
            // A missing entry counts as level 0, which is neither disabled nor upgraded.
            int level = kingdom.getMiscUpgrades().getOrDefault(miscUpgrade.getNamespace(), 0);

            // The absolute value is taken, so a negative computed cost is shown and charged as a
            // positive amount.
            long cost = Math.abs(kingdom.getUpgradeCost(miscUpgrade));

            // Invasion figures are added to the placeholders of every misc upgrade option, not
            // only the invasions one.
            int invasions = MiscUpgradeManager.getInvasionCooldown().getOrDefault(kingdom.getId(), 0);
            int invasionLimit = (int) MiscUpgrade.INVASIONS.getScaling(kingdom);

            PlaceholderContextBuilder builder = new PlaceholderContextBuilder().withContext(kingdom);
            // Example: a stored level of -2 with max 3 gives level 2, enabled false and maxxed
            // false.
            Object[] edits = {
                    "name", displayName,
                    "level", Math.abs(level),
                    "cost", cost,
                    "max-level", miscUpgrade.getMaxLevel(builder),
                    "enabled", level >= 0,
                    "toggle", false,
                    "maxxed", Math.abs(level) >= miscUpgrade.getMaxLevel(builder),
                    "invasions", invasions,
                    "invasion-limit", invasionLimit,
                    "max_turrets_per_land", TurretManager.getTotalTurretLimitPerLand(kingdom),
                    "invasion-refresh-cooldown", TimeFormatter.of(MiscUpgradeManager.getInvadeRefreshCd(kingdom))
            };

            gui.option(miscUpgrade.getNamespace().getConfigOptionName()).setEdits(edits)
                    .on(ClickType.LEFT, () -> {
                        MessageBuilder editBuilder = new MessageBuilder().raws(edits)
                                .withContext(kingdom);
                        // A non-null messenger means the upgrade's condition is not met; it is
                        // sent as the error and nothing changes.
                        Messenger cond = miscUpgrade.getCondition(editBuilder);
                        if (cond != null) {
                            cond.sendError(viewer);
                            return;
                        }

                        final int current = kingdom.getMiscUpgrades().getOrDefault(miscUpgrade.getNamespace(), 0);
                        // Left-clicking a disabled upgrade enables it again at its old level for
                        // free rather than upgrading it; example: a stored -2 becomes 2 and
                        // nothing is charged.
                        if (current < 0) {
                            GroupUpgradeToggleEvent event = new KingdomMiscUpgradeToggleEvent(kingdom, miscUpgrade, kingdomPlayer, true);
                            Bukkit.getPluginManager().callEvent(event);
                            if (event.isCancelled()) return;

                            KingdomsLang.UPGRADES_MISC_ENABLED.sendMessage(viewer,
                                    "upgrade", displayName,
                                    "level", -current,
                                    "cost", cost);
                            kingdom.getMiscUpgrades().put(miscUpgrade.getNamespace(), -current);
                            openMiscUpgrades();
                            return;
                        }

                        // The stored value is non-negative at this point, so it can be compared
                        // with the max directly.
                        if (current >= miscUpgrade.getMaxLevel(builder)) {
                            KingdomsLang.UPGRADES_MISC_MAX.sendError(viewer, "upgrade", displayName);
                            return;
                        }

                        if (!kingdomPlayer.isAdmin() && !kingdom.hasResourcePoints(cost)) {
                            KingdomsLang.UPGRADES_MISC_NOT_ENOUGH_RESOURCEPOINTS.sendError(viewer,
                                    "upgrade", displayName,
                                    "level", current + 1,
                                    "cost", cost);
                            return;
                        }

                        UpgradeEvent event = new KingdomMiscUpgradeUpgradeEvent(kingdom, miscUpgrade, kingdomPlayer, current, current + 1, cost);
                        Bukkit.getPluginManager().callEvent(event);
                        if (event.isCancelled()) return;

                        if (!kingdomPlayer.isAdmin()) kingdom.addResourcePoints(-cost);
                        int newLevel = event.getNewLevel();
                        // Upgrade commands run before the new level is stored, using placeholders
                        // whose level is still the one from when the screen was built.
                        miscUpgrade.executeCommands(editBuilder, newLevel);
                        kingdom.setUpgradeLevel(miscUpgrade, newLevel);

                        KingdomsLang.UPGRADES_MISC_UPGRADE.sendMessage(viewer,
                                "upgrade", displayName,
                                "level", current,
                                "new_level", newLevel,
                                "cost", cost
                        );
                        // The nexus chest is rebuilt after a chest-size upgrade so its size
                        // follows the new level.
                        if (miscUpgrade == MiscUpgrade.CHEST_SIZE) kingdom.updateChest();
                        openMiscUpgrades();
                    }).on(ClickType.RIGHT, () -> {
                        int current = kingdom.getMiscUpgrades().getOrDefault(miscUpgrade.getNamespace(), 0);
                        if (!miscUpgrade.canBeDisabled()) {
                            KingdomsLang.UPGRADES_MISC_CANNOT_BE_DISABLED.sendMessage(viewer, "upgrade", displayName, "level", Math.abs(current), "cost", cost);
                            return;
                        }
                        if (current == 0) {
                            KingdomsLang.UPGRADES_MISC_NOT_UPGRADED.sendMessage(viewer, "upgrade", displayName, "level", 0, "cost", cost);
                            return;
                        }

                        boolean enabled = current < 0;
                        GroupUpgradeToggleEvent event = new KingdomMiscUpgradeToggleEvent(kingdom, miscUpgrade, kingdomPlayer, enabled);
                        Bukkit.getPluginManager().callEvent(event);
                        if (event.isCancelled()) return;

                        (enabled ? KingdomsLang.UPGRADES_MISC_ENABLED : KingdomsLang.UPGRADES_MISC_DISABLED)
                                .sendMessage(viewer,
                                        "upgrade", displayName,
                                        "level", Math.abs(current),
                                        "cost", cost);

                        // Commands get enabled and toggle overrides so a toggle can be told apart
                        // from an upgrade, and they receive the unsigned level.
                        miscUpgrade.executeCommands(new MessageBuilder().raws(edits).withContext(kingdom).raw("enabled", enabled).raw("toggle", true), Math.abs(current));
                        kingdom.getMiscUpgrades().put(miscUpgrade.getNamespace(), -current);
                        openMiscUpgrades();

                    }).done();
        }

        gui.open();
        return gui;
    }

    /**
     * Lists every ChampionUpgrade except EQUIPMENT, which has its own screen under the settings
     * button. Level and cost are captured when the screen is built, and the click handler uses
     * them for the event and the charge.
     */
    public final InteractiveGUI openChampionUpgrades() {
        if (!admin(viewer) && !kingdomPlayer.hasPermission(StandardKingdomPermission.UPGRADE)) {
            StandardKingdomPermission.UPGRADE.sendDeniedMessage(viewer);
            return null;
        }
        final InteractiveGUI gui = GUIAccessor.prepare(viewer, kingdomPlayer.getOfflinePlayer(), "structures/nexus/champion-upgrades");

        if (gui == null) return null;
        gui.push("back", this::openNexus);

        for (ChampionUpgrade upgrade : ChampionUpgrade.values()) {
            if (upgrade == ChampionUpgrade.EQUIPMENT) continue;

            final LanguageEntryMessenger displayName = upgrade.getDisplayName();
            final int level = kingdom.getUpgradeLevel(upgrade);
            final long cost = kingdom.getUpgradeCost(upgrade);
            final String scaling = StringUtils.toFancyNumber(upgrade.getScaling(kingdom));
            final String name = StringUtils.configOption(upgrade);

            MessageBuilder msg = new MessageBuilder().viewer(kingdomPlayer)
                    .withContext(kingdom)
                    .raws("upgrade", displayName,
                            "name", displayName,
                            "level", level, "lvl", level,
                            "cost", cost,
                            "scaling", scaling);
            msg.raw("max_level", upgrade.getMaxLevel(msg));

            Long cooldown;
            // The cooldown placeholder is set only when the upgrade's cooldown option yields a
            // time.
            if ((cooldown = upgrade.getOption("cooldown").getTime(msg)) != null) msg.raw("cooldown", TimeFormatter.of(cooldown));

            gui.option(name).setSettings(msg)
                    .onNormalClicks(h -> {
                        // The live level is read here for the max check, so a level reached since
                        // the screen was built is still refused.
                        if (kingdom.getUpgradeLevel(upgrade) >= upgrade.getMaxLevel(null)) {
                            h.sendError(KingdomsLang.UPGRADES_CHAMPION_MAX);
                            return;
                        }

                        if (!kingdomPlayer.isAdmin() && !kingdom.hasResourcePoints(cost)) {
                            h.sendError(KingdomsLang.UPGRADES_CHAMPION_NOT_ENOUGH_RESOURCEPOINTS);
                            return;
                        }

                        UpgradeEvent event = new KingdomChampionUpgradeUpgradeEvent(kingdom, upgrade, kingdomPlayer, level, level + 1, cost);
                        Bukkit.getPluginManager().callEvent(event);
                        if (event.isCancelled()) return;
                        int value = event.getNewLevel();

                        if (!kingdomPlayer.isAdmin()) kingdom.addResourcePoints(-cost);
                        kingdom.setUpgradeLevel(upgrade, value);
                        h.getSettings().raw("new_level", event.getNewLevel());
                        h.sendMessage(KingdomsLang.UPGRADES_CHAMPION_UPGRADE);
                        openChampionUpgrades();
                    }).done();
        }
        gui.push("settings", this::openChampionSettings);

        gui.open();
        return gui;
    }

    /**
     * Nation groups need the nation-level EDIT_RANKS permission. The rank editor builds and opens
     * its own GUI, so this method always returns null even when it succeeds.
     */
    public final InteractiveGUI openRanks() {
        if (!admin(viewer) && (nation ? !kingdomPlayer.hasNationPermission(StandardKingdomPermission.EDIT_RANKS) : !kingdomPlayer.hasPermission(StandardKingdomPermission.EDIT_RANKS))) {
            StandardKingdomPermission.EDIT_RANKS.sendDeniedMessage(viewer);
            return null;
        }
        if (!kingdomPlayer.isAdmin() && !kingdom.isMember(kingdomPlayer)) {
            KingdomsLang.NEXUS_RANK_EDITOR_OTHER.sendMessage(viewer);
            viewer.closeInventory();
            return null;
        }
        RankEditor.openRanks(KingdomsGUI.STRUCTURES_NEXUS_RANKS_RANKS, viewer, kingdomPlayer, kingdom, g -> g.push("back", this::openNexus));
        return null;
    }

    /**
     * Handles the EQUIPMENT champion upgrade, whose max level and cost expression come from the
     * kingdom's champion config section. The cost is evaluated once with lvl set to the level at
     * build time; example: an expression of lvl * 100 at level 3 gives 300.
     */
    public final InteractiveGUI openChampionSettings() {
        final InteractiveGUI gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_CHAMPION$SETTINGS);
        if (gui == null) return null;
        gui.push("back", this::openChampionUpgrades);

        final ConfigAccessor config = kingdom.findChampionSection();
        final KingdomsLang displayName = KingdomsLang.UPGRADES_CHAMPION_EQUIPMENT_NAME;
        final int maxLevelPossible = config.getInt("max-level");

        final ChampionUpgrade upgrade = ChampionUpgrade.EQUIPMENT;
        final int level = kingdom.getUpgradeLevel(upgrade);
        final long cost = (long) MathUtils.eval(config.getString("cost"), kingdom, "lvl", level);

        gui.push("change", this::openChampionTypes).push("upgrade", () -> {
            // Sounds are optional; each one plays only when the upgrade option has a sounds
            // section.
            ConfigSection sound = gui.getOptionsSection().getSection("upgrade", "sounds");

            if (kingdom.getUpgradeLevel(upgrade) >= maxLevelPossible) {
                KingdomsLang.UPGRADES_CHAMPION_MAX.sendMessage(viewer, "upgrade", displayName, "level", level + 1, "cost", cost);
                if (sound != null) XSound.play(viewer, sound.getString("max-level"));
                return;
            }

            if (!kingdom.hasResourcePoints(cost)) {
                KingdomsLang.UPGRADES_CHAMPION_NOT_ENOUGH_RESOURCEPOINTS.sendMessage(viewer, "upgrade", displayName, "level", level + 1, "cost", cost);
                if (sound != null) XSound.play(viewer, sound.getString("not-enough-resource-points"));
                return;
            }
            UpgradeEvent event = new KingdomChampionUpgradeUpgradeEvent(kingdom, upgrade, kingdomPlayer, level, level + 1, cost);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;
            // Listeners may change both the cost and the new level, so the balance is checked
            // again against the event's cost before anything is stored or deducted.
            long newCost = event.getResourcePointsCost();
            int newLevel = event.getNewLevel();

            if (kingdom.hasResourcePoints(newCost)) {
                kingdom.setUpgradeLevel(upgrade, newLevel);
                kingdom.addResourcePoints(-newCost);
                if (sound != null) XSound.play(viewer, sound.getString("upgraded"));

                KingdomsLang.UPGRADES_CHAMPION_UPGRADE.sendMessage(viewer, "upgrade", displayName,
                        "new_level", newLevel, "cost", newCost);
                openChampionSettings();
                return;
            }

            KingdomsLang.UPGRADES_CHAMPION_NOT_ENOUGH_RESOURCEPOINTS.sendMessage(viewer, "upgrade", displayName,
                    "level", newLevel, "cost", newCost);
            if (sound != null) XSound.play(viewer, sound.getString("not-enough-resource-points"));
        }, "level", level, "cost", cost);

        gui.open();
        return gui;
    }

    /**
     * Offers every key under the champions config section, except default, as a champion type.
     */
    public final InteractiveGUI openChampionTypes() {
        final InteractiveGUI gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_CHAMPIONS);
        if (gui == null) return null;
        gui.push("back", this::openChampionSettings);

        ConfigurationSection champions = KingdomsConfig.CHAMPION_UPGRADES.accessor().gotoSection("champions").toBukkitConfigurationSection();

        for (String champion : champions.getKeys(false)) {
            if (champion.equalsIgnoreCase("default")) continue;

            gui.push(champion, () -> {
                // Choosing the type already in use closes the menu with a message instead of
                // firing an event.
                if (kingdom.getChampionType().equals(champion)) {
                    KingdomsLang.CHAMPION_TYPE_ALREADY_IN_USE.sendMessage(viewer, "champion", champion);
                    viewer.closeInventory();
                    return;
                }

                ChampionChangeEvent event = new ChampionChangeEvent(kingdom, kingdom.getChampionType(), champion, kingdomPlayer);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) return;
                String newType = event.getNewType();

                // Members are told before setChampionType runs, so old_champion still reads the
                // previous type.
                for (Player target : kingdom.getOnlineMembers())
                    KingdomsLang.CHAMPION_TYPE_CHANGED.sendMessage(target,
                            "old_champion", kingdom.getChampionType(),
                            "new_champion", newType
                    );

                kingdom.setChampionType(newType);
                openChampionSettings();
            });
        }

        gui.open();
        return gui;
    }

    /**
     * Refused while the kingdom is being invaded. Works out the pacifism cooldown, builds the
     * settings screen with placeholders for each toggle, and wires every setting. Each edit needs
     * the SETTINGS permission (the nation one for nations) or the plugin bypass, and each
     * successful change reopens this screen so the values refresh.
     */
    public final InteractiveGUI openSettings() {
        if (kingdom != null && kingdom.isBeingInvaded()) {
            KingdomsLang.GUIS_CANT_OPEN_DURING_INVASION.sendError(viewer);
            return null;
        }

        // A non-positive configured cooldown becomes null, which the pacifism button reports as
        // pacifism being permanent and not switchable.
        Long pacifismCd = Invasions.PACIFISM_COOLDOWN.getManager().getTimeMillis(TimeUnit.HOURS);
        if (pacifismCd <= 0) pacifismCd = null;

        // Example: a 24-hour cooldown (86,400,000 ms) and a last invasion 10 hours ago (36,000,000
        // ms) leave 50,400,000 ms, 14 hours. A kingdom never invaded has a last invasion of 0, so
        // nothing is left, and a result below zero after the cooldown has passed is clamped to 0.
        long timeSinceInvasion = kingdom == null ? 0 : kingdom.getLastInvasion() == 0 ? 0 : System.currentTimeMillis() - kingdom.getLastInvasion();
        long pacifismLeft = timeSinceInvasion == 0 || pacifismCd == null ? 0 : pacifismCd - timeSinceInvasion;
        if (pacifismLeft < 0) pacifismLeft = 0;
        final long finalPacifismLeft = pacifismLeft;

        MessageObjectBuilder pacifismCooldown = TimeFormatter.of(pacifismLeft);
        final KingdomsGUI guiResource = group instanceof Nation ? KingdomsGUI.STRUCTURES_NEXUS_NATION_SETTINGS_SETTINGS : KingdomsGUI.STRUCTURES_NEXUS_SETTINGS_SETTINGS;

        // The settings placeholders are layered on a clone of the constructor's context; pacifism
        // is null when the group is a nation.
        final InteractiveGUI gui = GUIAccessor.prepare(viewer, guiResource, messageBuilder.clone().inheritPlaceholders(new PlaceholderContextBuilder().placeholders(
                "pacifism", kingdom == null ? null : (kingdom.isPacifist() ? "&aEnabled" : "&cDisabled"),
                "invites", group.requiresInvite() ? "&aEnabled" : "&cDisabled",
                "tax_equation", group.getTaxOrDefault(),
                "pacifism_cooldown", pacifismCooldown,
                "pacifism_left", pacifismLeft,
                "public_home", group.isHomePublic()
        )));

        if (gui == null) return null;
        // canEdit is computed once per build, so a permission change only takes effect when the
        // screen is rebuilt.
        final boolean canEdit = admin(viewer) || (nation ? kingdomPlayer.hasNationPermission(StandardKingdomPermission.SETTINGS) : kingdomPlayer.hasPermission(StandardKingdomPermission.SETTINGS));
        Color color = group.getColor();
        // A group with no color shows black, giving 0 for each of the r, g and b placeholders.
        if (color == null) color = Color.BLACK;
        Object[] colorParams = {
                "r", color.getRed(),
                "b", color.getBlue(),
                "g", color.getGreen()
        };

        final Long finalPacifismCd = pacifismCd;
        gui.push("back", () -> {
            if (group instanceof Nation) nationalNexus();
            else openNexus();
        }).push("pacifism", () -> {
            if (!admin(viewer) && !canEdit) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }
            if (finalPacifismCd == null) {
                KingdomsLang.NEXUS_PACIFISM_PERMANENT.sendMessage(viewer);
                return;
            }
            if (finalPacifismLeft > 0) {
                KingdomsLang.NEXUS_PACIFISM_COOLDOWN.sendMessage(viewer, "cooldown", pacifismCooldown);
                return;
            }

            // The event carries the pacifism state the kingdom will have after the toggle.
            KingdomPacifismStateChangeEvent event = new KingdomPacifismStateChangeEvent(kingdom, !kingdom.isPacifist(), kingdomPlayer);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;

            kingdom.setPacifist(!kingdom.isPacifist());
            (kingdom.isPacifist() ? KingdomsLang.NEXUS_PACIFISM_ENABLE : KingdomsLang.NEXUS_PACIFISM_DISABLE).sendMessage(viewer);
            openSettings();
        }).push("public-home", () -> {
            if (!admin(viewer) && !canEdit) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }

            group.setPublicHome(!group.isHomePublic());
            (group.isHomePublic() ? KingdomsLang.NEXUS_HOME_PUBLIC : KingdomsLang.NEXUS_HOME_NOT_PUBLIC).sendMessage(viewer);
            openSettings();
        }).push("hidden", () -> {
            if (!admin(viewer) && !canEdit) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }

            // setHidden returns its event; when it is cancelled the setting stays as it was and no
            // message is sent.
            if (group.setHidden(!group.isHidden(), kingdomPlayer).isCancelled()) return;

            (group.isHidden() ? KingdomsLang.NEXUS_HIDDEN_ENABLED : KingdomsLang.NEXUS_HIDDEN_DISABLED).sendMessage(viewer);
            openSettings();
        }).push("invites", () -> {
            if (!admin(viewer) && !canEdit) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }

            group.setRequiresInvite(!group.requiresInvite());
            (group.requiresInvite() ? KingdomsLang.NEXUS_INVITES_ENABLE : KingdomsLang.NEXUS_INVITES_DISABLE).sendMessage(viewer);
            openSettings();
        }).push("relations", () -> openRelations(r -> r.push("back", this::openSettings))).push("tax", () -> {
            // Tax editing first needs an available bank service, then the SETTINGS permission,
            // before the chat prompt starts.
            if (ServiceHandler.bankServiceNotAvailable(viewer)) return;
            if (!admin(viewer) && !canEdit) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }

            KingdomsLang.NEXUS_SETTINGS_TAX_ENTER_VALUE.sendMessage(viewer);
            gui.startConversation("tax");
        }, input -> {
            // Equations that mention any of the three tax placeholders are refused first, with the
            // index of the first match. The equation is then evaluated once with the viewer's
            // balance as money; any exception is reported with its message and nothing is stored.
            // Example: money * 0.05 with a balance of 1000 reports a test value of 50 and stores
            // the text.
            final double money = ServiceVault.getMoney(viewer);
            int indexIllegal = StringUtils.indexOfAny(input, "kingdoms_tax", "kingdoms_fancy_tax", "kingdoms_short_tax");
            if (indexIllegal != -1) {
                KingdomsLang.NEXUS_SETTINGS_TAX_ILLEGAL_VARIABLE.sendMessage(viewer, "tax", input, "index", indexIllegal);
                return;
            }

            double eval;
            try {
                eval = MathUtils.eval(input, viewer, "money", money);
            } catch (Exception e) {
                KingdomsLang.NEXUS_SETTINGS_TAX_INVALID.sendMessage(viewer, "tax", input, "reason", e.getMessage());
                return;
            }

            KingdomsLang.NEXUS_SETTINGS_TAX_SET.sendMessage(viewer, "tax", input, "test", eval);
            group.setTax(input);
            gui.endConversation();
            openSettings();
        }).push("flag", () -> {
            if (!admin(viewer) && !canEdit) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }

            final long cooldown;
            // Admins skip the cooldown; a time left of 0 means no cooldown is running for this
            // group.
            if (!kingdomPlayer.isAdmin() && (cooldown = flagCooldown.getTimeLeft(group.getId())) != 0) {
                KingdomsLang.NEXUS_SETTINGS_FLAG_COOLDOWN.sendMessage(viewer, "cooldown", TimeFormatter.of(cooldown));
                return;
            }

            KingdomsLang.NEXUS_SETTINGS_FLAG_ENTER_VALUE.sendMessage(viewer);
            if (group.getFlag() != null) KingdomsLang.NEXUS_SETTINGS_FLAG_CURRENT.sendMessage(viewer);
            gui.startConversation("flag");
        }, input -> Bukkit.getScheduler().runTaskAsynchronously(Kingdoms.get(), () -> {
            // remove in any letter case clears the flag with no URL or size checks.
            if (input.equalsIgnoreCase("remove")) {
                Bukkit.getScheduler().runTask(Kingdoms.get(), () -> {
                    KingdomsLang.NEXUS_SETTINGS_FLAG_REMOVED.sendMessage(viewer);
                    group.setFlag(null, kingdomPlayer);
                    gui.endConversation();
                    openSettings();
                });
                return;
            }

            // Input that is not a valid URL is refused here and the conversation stays open.
            final URL url = StringUtils.validateURL(input);
            if (url == null) {
                KingdomsLang.NEXUS_SETTINGS_FLAG_WRONG_URL.sendMessage(viewer, "flag", input);
                return;
            }

            // Admins skip the link filters. Each configured substring and regex is tested in turn,
            // and the input is refused at the first one whose match result equals the blacklist
            // flag. Example: with blacklist true and a substring entry of bad, a URL containing
            // bad is refused; with blacklist false the same entry refuses any URL lacking it.
            if (!kingdomPlayer.isAdmin()) {
                final boolean black = KingdomsConfig.FLAG_LINKS_BLACKLIST.getManager().getBoolean();
                for (String contains : KingdomsConfig.FLAG_LINKS_CONTAINS.getManager().getStringList()) {
                    // black = false -> true  = whitelist
                    // black = true  -> false = blacklist
                    if (black == input.contains(contains)) {
                        KingdomsLang.NEXUS_SETTINGS_FLAG_CONTAINS.sendMessage(viewer, "flag", input);
                        return;
                    }
                }
                for (String regex : KingdomsConfig.FLAG_LINKS_REGEX.getManager().getStringList()) {
                    // black = false -> true  = whitelist
                    // black = true  -> false = blacklist
                    if (black == Pattern.compile(regex).matcher(input).find()) {
                        KingdomsLang.NEXUS_SETTINGS_FLAG_REGEX.sendMessage(viewer, "flag", input);
                        return;
                    }
                }
            }

            KingdomsLang.NEXUS_SETTINGS_FLAG_VALIDATE.sendMessage(viewer);

            int heightLimit = KingdomsConfig.FLAG_SIZE_LIMIT_HEIGHT.getManager().getInt();
            int widthLimit = KingdomsConfig.FLAG_SIZE_LIMIT_WIDTH.getManager().getInt();

            // The size is fetched only when at least one limit is positive; an image whose size
            // can't be read is refused even for admins, while the limits themselves apply only to
            // non-admins.
            if (heightLimit > 0 || widthLimit > 0) {
                Dimension size = StringUtils.getImageSize(url);

                if (size == null) {
                    KingdomsLang.NEXUS_SETTINGS_FLAG_SIZE_LIMIT_FAIL.sendMessage(viewer, "flag", input);
                    return;
                }
                if (!kingdomPlayer.isAdmin()) {
                    if (heightLimit > 0 && size.getHeight() > heightLimit) {
                        KingdomsLang.NEXUS_SETTINGS_FLAG_SIZE_LIMIT_HEIGHT.sendMessage(viewer, "flag", input, "limit", heightLimit, "height", size.getHeight());
                        return;
                    }
                    if (widthLimit > 0 && size.getWidth() > widthLimit) {
                        KingdomsLang.NEXUS_SETTINGS_FLAG_SIZE_LIMIT_HEIGHT.sendMessage(viewer, "flag", input, "limit", widthLimit, "height", size.getWidth());
                        return;
                    }
                }
            }

            Bukkit.getScheduler().runTask(Kingdoms.get(), () -> {
                // setFlag fires the change event; the confirmation shows the event's new flag,
                // which is the value a listener may have replaced.
                GroupFlagChangeEvent flagEvent = group.setFlag(input, kingdomPlayer);

                if (flagEvent.isCancelled()) return;
                String newFlag = flagEvent.getNewFlag();

                // The cooldown starts only after an uncancelled flag change.
                flagCooldown.add(group.getId(), KingdomsConfig.FLAG_COOLDOWN.getManager().getTimeMillis());
                KingdomsLang.NEXUS_SETTINGS_FLAG_SET.sendMessage(viewer, "flag", newFlag);
                gui.endConversation();
                openSettings();
            });
        })).push("color", () -> {
            if (!admin(viewer) && !canEdit) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }

            // The color picker gets a back button that returns to this settings screen.
            CommandColor.getColorPicker(viewer, group, gui2 -> gui2.push("back", this::openSettings));
        }, colorParams).push("shields", this::openShields);
        gui.open();
        return gui;
    }

    /**
     * Builds one button per configured shield option; an option whose time can't be parsed is left
     * without a handler. Each cost is evaluated once from the option's cost expression with the
     * GUI's settings as context.
     */
    public final InteractiveGUI openShields() {
        if (!admin(viewer) && (nation ? !kingdomPlayer.hasNationPermission(StandardKingdomPermission.UPGRADE) : !kingdomPlayer.hasPermission(StandardKingdomPermission.UPGRADE))) {
            StandardKingdomPermission.UPGRADE.sendDeniedMessage(viewer);
            return null;
        }
        final InteractiveGUI gui = GUIAccessor.prepare(viewer, kingdomPlayer.getOfflinePlayer(), "structures/nexus/" + (group instanceof Nation ? "nation/" : "") + "settings/shields");

        for (String option : gui.getRemainingOptions("shield")) {
            final ConfigSection section = gui.getOptionsSection().getSection(option);
            final long cost = (long) MathUtils.eval(section.getMathExpression("cost"), gui.getSettings());

            final Long duration;
            // Hours are passed as the unit for the parse; a null result skips the option.
            if ((duration = TimeUtils.parseTime(section.getString("time"), TimeUnit.HOURS)) == null) continue;

            gui.option(option).setEdits("cost", StringUtils.toFancyNumber(cost))
                    .onNormalClicks(() -> {
                        if (!group.hasResourcePoints(cost)) {
                            KingdomsLang.NEXUS_SETTINGS_SHIELD_NOT_ENOUGH_RESOURCE_POINTS.sendMessage(viewer);
                            return;
                        }

                        // Check for cooldowns
                        if (kingdom != null) {
                            // Cooldown from invasions attacked
                            long shieldInvasionAttacked = Invasions.SHIELDS_PURCHASE_COOLDOWN_LAST_INVASION_ATTACKED.getManager().getTimeMillis();
                            // A zero or negative window turns this check off. A kingdom never
                            // invaded has a last invasion of 0, so the elapsed time equals the
                            // current epoch time and the check passes.
                            if (shieldInvasionAttacked > 0) {
                                long timeSinceAttacked = System.currentTimeMillis() - kingdom.getLastInvasion();
                                if (timeSinceAttacked < shieldInvasionAttacked) {
                                    KingdomsLang.NEXUS_SETTINGS_SHIELD_COOLDOWN_INVASIONS_ATTACKED.sendError(viewer,
                                            "time", TimeFormatter.of(shieldInvasionAttacked - timeSinceAttacked),
                                            "last", TimeFormatter.of(timeSinceAttacked)
                                    );
                                    return;
                                }
                            }

                            // Cooldown from invasions defended
                            Long latestDefended = kingdom.getNewestLog(LogKingdomInvaded.class, inv -> {
                                if (inv.getResult().isSuccessful()) return inv.getTime();
                                return null;
                            });
                            long shieldInvasionDefended = Invasions.SHIELDS_PURCHASE_COOLDOWN_LAST_INVASION_DEFENDED.getManager().getTimeMillis();
                            if (latestDefended != null && shieldInvasionDefended > 0) {
                                long timeSinceDefended = System.currentTimeMillis() - latestDefended;
                                if (timeSinceDefended < shieldInvasionDefended) {
                                    KingdomsLang.NEXUS_SETTINGS_SHIELD_COOLDOWN_INVASIONS_DEFENDED.sendError(viewer,
                                            "time", TimeFormatter.of(shieldInvasionDefended - timeSinceDefended),
                                            "last", TimeFormatter.of(timeSinceDefended)
                                    );
                                    return;
                                }
                            }

                            // Cooldown from being hit by siege cannons
                            long shieldSiegeCannon = Invasions.SHIELDS_PURCHASE_COOLDOWN_LAST_SIEGE_CANNON_HIT.getManager().getTimeMillis();
                            // Elapsed time since the hit is taken as the window minus the time
                            // left on the siege tracker. Example: a 3,600,000 ms window with
                            // 1,000,000 ms left gives 2,600,000 ms elapsed, which is under the
                            // window, so the purchase is refused with 1,000,000 ms to wait.
                            final long siegeCannonHit = SiegeManager.SIEGE_LAST_ATTACK.getTimeLeft(kingdom.getId());
                            if (shieldSiegeCannon > 0 && siegeCannonHit > 0) {
                                long timeSinceHit = shieldSiegeCannon - siegeCannonHit;
                                if (timeSinceHit < shieldSiegeCannon) {
                                    KingdomsLang.NEXUS_SETTINGS_SHIELD_COOLDOWN_SIEGE_CANNON.sendError(viewer,
                                            "time", TimeFormatter.of(shieldSiegeCannon - timeSinceHit),
                                            "last", TimeFormatter.of(timeSinceHit)
                                    );
                                    return;
                                }
                            }
                        }

                        // Listeners may change the cost and the duration; the event's values are
                        // the ones deducted and applied.
                        GroupShieldPurchaseEvent event = new GroupShieldPurchaseEvent(group, kingdomPlayer, duration, cost);
                        Bukkit.getPluginManager().callEvent(event);
                        if (event.isCancelled()) return;

                        group.addResourcePoints(-event.getResourcePointsCost());
                        group.activateShield(event.getShieldDuration());
                        KingdomsLang.NEXUS_SETTINGS_SHIELD_ACTIVATED.sendMessage(viewer);
                    }).done();
        }
        gui.option("back").onNormalClicks(this::openSettings).done();
        gui.open();
        return gui;
    }

    /**
     * One button per KingdomRelation, named after the lower-cased constant. The caller's hook adds
     * its own buttons such as back and is passed on to the editor, so returning from it rebuilds
     * this screen with the same hook.
     */
    public final InteractiveGUI openRelations(Consumer<InteractiveGUI> additionalGui) {
        if (!admin(viewer) && !kingdomPlayer.hasPermission(StandardKingdomPermission.RELATION_ATTRIBUTES)) {
            StandardKingdomPermission.RELATION_ATTRIBUTES.sendDeniedMessage(viewer);
            return null;
        }
        final InteractiveGUI gui = new GUIBuilder(nation ? KingdomsGUI.STRUCTURES_NEXUS_NATION_SETTINGS_RELATIONS : KingdomsGUI.STRUCTURES_NEXUS_SETTINGS_RELATIONS)
                .forPlayer(viewer).withSettings(new MessageBuilder().withContext(kingdomPlayer.getOfflinePlayer())).build();
        if (gui == null) return null;

        for (KingdomRelation relation : KingdomRelation.values()) {
            gui.push(relation.name().toLowerCase(Locale.ENGLISH), () -> openRelationEditor(relation, additionalGui));
        }
        additionalGui.accept(gui);
        gui.open();
        return gui;
    }

    /**
     * Nation counterpart of the nexus screen, gated by the nation-level NEXUS permission unless
     * the viewer has the plugin bypass.
     */
    public final InteractiveGUI nationalNexus() {
        if (!admin(viewer) && !kingdomPlayer.hasNationPermission(StandardKingdomPermission.NEXUS)) {
            StandardKingdomPermission.NEXUS.sendDeniedMessage(viewer);
            return null;
        }

        final InteractiveGUI gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_NATION_NEXUS);
        if (gui == null) return null;

        gui.push("settings", this::openSettings)
                .push("ranks", () -> {
                    // The ranks button checks EDIT_RANKS again through StructureManager before
                    // opening the nation rank editor.
                    if (!StructureManager.hasPermission(viewer, StandardKingdomPermission.EDIT_RANKS)) {
                        StandardKingdomPermission.EDIT_RANKS.sendDeniedMessage(viewer);
                        return;
                    }

                    RankEditor.openRanks(KingdomsGUI.STRUCTURES_NEXUS_NATION_RANKS_RANKS, viewer, kingdomPlayer, group, g -> g.push("back", this::nationalNexus));
                })
                .push("resource-points", () -> openRp(gui2 -> gui2.push("back", () -> {
                    ((InventoryInteractiveGUI) gui2).returnItems();
                    nationalNexus();
                })));
        gui.open();
        return gui;
    }

    /**
     * Toggles which attributes apply to one relation. Each button's enabled flag is captured at
     * build time, and every click reopens the editor so the flags match the set again.
     */
    public final void openRelationEditor(KingdomRelation relation, Consumer<InteractiveGUI> additionalGui) {
        String path = group instanceof Nation ? "structures/nexus/nation/settings/relation-editor" : "structures/nexus/settings/relation-editor";
        final InteractiveGUI gui = GUIAccessor.prepare(viewer, kingdomPlayer.getOfflinePlayer(), path);
        if (gui == null) return;

        Set<RelationAttribute> attributes = group.getAttributes().get(relation);
        // A relation with no stored set starts from an empty ordered set.
        if (attributes == null) attributes = new OrderedSet<>(10);

        gui.push("back", () -> openRelations(additionalGui));

        final Set<RelationAttribute> finalSet = attributes;
        for (RelationAttribute attribute : Kingdoms.get().getRelationAttributeRegistry().getRegistry().values()) {
            final boolean enabled = finalSet.contains(attribute);

            gui.push(attribute.getNamespace().getConfigOptionName(), () -> {
                if (enabled) finalSet.remove(attribute);
                else finalSet.add(attribute);

                // The set is put into the group's map only when it is non-empty, so a new set with
                // nothing in it is never added.
                if (!finalSet.isEmpty()) group.getAttributes().put(relation, finalSet);
                openRelationEditor(relation, additionalGui);
            }, "enabled", enabled);
        }
        gui.open();
    }

    /**
     * Builds and opens the member list on an async task and always returns null. Members are
     * sorted by KingdomPlayer's natural order and sliced into pages by the slot count of the
     * reusable members option.
     */
    public final InteractiveGUI openMembers(int page) {
        Bukkit.getScheduler().runTaskAsynchronously(Kingdoms.get(), () -> {

            final InteractiveGUI gui = GUIAccessor.prepare(viewer, KingdomsGUI.STRUCTURES_NEXUS_MEMBERS.getGUIPath(), messageBuilder.clone().raw("page", page + 1));
            gui.push("back", this::openNexus);
            ReusableOptionHandler memberHandler = Objects.requireNonNull(gui.getReusableOption("members"), "Missing 'members' option from members GUI");

            List<KingdomPlayer> players = kingdom.getKingdomPlayers();
            final int slots = memberHandler.slotsCount();
            // Example: with 10 slots, page index 2 skips 20 members and shows at most the next 10,
            // so a kingdom of 23 leaves 3 on that page.
            final int pages = MathUtils.getPageNumbers(players.size(), slots);
            gui.getSettings().raw("pages", pages);

            gui.push("next-page", () -> {
                // page is zero-based, so the last valid index is pages - 1 and the number shown to
                // players is page + 1.
                if (page + 1 >= pages) {
                    KingdomsLang.GUIS_PAGES_NEXT_PAGE_NOT_AVAILABLE.sendError(viewer, "pages", pages, "page", page + 1);
                    return;
                }
                openMembers(page + 1);
            }).push("previous-page", () -> {
                if (page == 0) {
                    KingdomsLang.GUIS_PAGES_PREVIOUS_PAGE_NOT_AVAILABLE.sendError(viewer, "pages", pages);
                    return;
                }
                openMembers(page - 1);
            });

            players.sort(KingdomPlayer::compareTo);
            for (KingdomPlayer p : players.stream().skip((long) page * slots).limit(slots).toArray(KingdomPlayer[]::new)) {
                OfflinePlayer offline = p.getOfflinePlayer();
                // Only viewers with the plugin bypass, MANAGE_RANKS or KICK get a click handler
                // that opens the member page; its back button returns to this same page of the
                // list.
                if (admin(viewer) || kingdomPlayer.hasPermission(StandardKingdomPermission.MANAGE_RANKS) || kingdomPlayer.hasPermission(StandardKingdomPermission.KICK)) {
                    memberHandler.onNormalClicks(() -> openMember(p, memberGui -> memberGui.push("back", () -> openMembers(page))));
                }

                memberHandler.pushHead(offline);
            }
            gui.open();
        });
        return null;
    }

    /**
     * Shows one member with kick, promote and demote buttons. The local kingdom is the member's
     * own kingdom, and the local kingdomPlayer is read again from the viewer, shadowing the field.
     * The can_* placeholders tell the GUI which actions to show: each needs the viewer to outrank
     * the member or be a kingdom admin, plus MANAGE_RANKS or KICK.
     */
    public final InteractiveGUI openMember(KingdomPlayer member, Consumer<InteractiveGUI> gui) {
        final OfflinePlayer offline = member.getOfflinePlayer();
        final KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(viewer);
        final Kingdom kingdom = member.getKingdom();

        if (!kingdomPlayer.isAdmin() && !kingdom.isMember(kingdomPlayer)) {
            KingdomsLang.NEXUS_MEMBERS_OTHERS.sendMessage(viewer);
            viewer.closeInventory();
            return null;
        }

        final InteractiveGUI memberGui = GUIAccessor.prepare(viewer, member.getOfflinePlayer(), KingdomsGUI.STRUCTURES_NEXUS_MEMBER.getGUIPath());
        ReusableOptionHandler handler = memberGui.getReusableOption("member");
        handler.pushHead(offline);

        boolean higherRank = this.kingdomPlayer.isAdmin() || this.kingdomPlayer.getRank().isHigherThan(member.getRank());
        boolean manageRanks = higherRank && this.kingdomPlayer.hasPermission(StandardKingdomPermission.MANAGE_RANKS);

        memberGui.getSettings().raw("can_demote", manageRanks).raw("can_promote", manageRanks)
                .raw("can_kick", higherRank && this.kingdomPlayer.hasPermission(StandardKingdomPermission.KICK));

        memberGui.push("kick", () -> {
            // The plugin bypass flag is passed to the kick logic, and the inventory closes
            // afterwards whatever the outcome.
            CommandKick.kick(kingdom, viewer, offline, admin(viewer));
            viewer.closeInventory();
        }).push("demote", () -> {
            if (!admin(viewer) && !kingdomPlayer.hasPermission(StandardKingdomPermission.MANAGE_RANKS)) {
                StandardKingdomPermission.MANAGE_RANKS.sendDeniedMessage(viewer);
                return;
            }

            final Rank rank = member.getRank();
            // A king can't be demoted, the viewer must outrank the member unless they have the
            // bypass, and a member already at the member rank has no lower rank to go to.
            if (rank.isKing()) {
                KingdomsLang.COMMAND_DEMOTE_CANT_DEMOTE_KING.sendError(viewer, "demoted", offline.getName());
                return;
            }
            if (!admin(viewer) && !kingdomPlayer.getRank().isHigherThan(rank)) {
                KingdomsLang.COMMAND_DEMOTE_CANT_DEMOTE.sendError(viewer, "demoted", offline.getName());
                return;
            }

            if (kingdom.getRanks().isMemberRank(rank)) {
                KingdomsLang.COMMAND_DEMOTE_MEMBER.sendError(viewer);
                return;
            }


            // The change goes through a cancellable rank event, and the rank announced to online
            // members is the one the event ends with.
            @NonNull RankEvent event = member.changeRank(new PlayerRankChangeContext(
                    group, RankIdentifier.demote()
            ).byPlayer(kingdomPlayer));
            if (event.isCancelled()) return;
            final Rank newRank = event.getRank();

            for (Player player : kingdom.getOnlineMembers()) {
                KingdomsLang.COMMAND_DEMOTE_DEMOTED.sendMessage(player, viewer,
                        "rank", newRank.getColor() + newRank.getName(),
                        "demoted", offline.getName());
            }

            openMember(member, gui);
        }).push("promote", () -> {
            if (!admin(viewer) && !kingdomPlayer.hasPermission(StandardKingdomPermission.MANAGE_RANKS)) {
                StandardKingdomPermission.MANAGE_RANKS.sendDeniedMessage(viewer);
                return;
            }

            // Promotion checks and messages are left to the promote logic; the page is rebuilt
            // only when it reports success.
            if (CommandPromote.promote(kingdomPlayer, member)) {
                openMember(member, gui);
            }
        });


        // The caller's hook runs before the page opens; every caller in this class uses it to add
        // a back button.
        gui.accept(memberGui);
        memberGui.open();
        return memberGui;
    }
}
