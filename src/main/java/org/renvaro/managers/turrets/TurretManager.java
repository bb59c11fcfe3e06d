/*
 * Static handlers for placing, breaking and interacting with turrets, called with events, players
 * and lands that are already resolved. Placement and breaking share a permission pattern: a bypass
 * permission skips the checks. Otherwise a Regulator on the land can grant MANAGE_TURRETS, and
 * only when it does not are the player's TURRETS kingdom permission and the MANAGE_TURRETS
 * relation between kingdoms checked. Placement also enforces a per-land limit from a config math
 * expression, style rules for non-admins, and one turret per location, then builds the turret and
 * hands it to place(). Interaction fires a KingdomItemInteractEvent before opening a GUI.
 */
package org.renvaro.managers.turrets;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.items.KingdomItemEmbeddedEvent;
import org.renvaro.events.items.KingdomItemInteractEvent;
import org.renvaro.events.items.KingdomItemPlaceContext;
import org.renvaro.events.items.KingdomItemPlaceEvent;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.libs.xseries.XBlock;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.managers.land.LandProtectionManager;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.nbt.NBTTagCompound;

public class TurretManager implements Listener {

    public static void onTurretPlace(PlayerInteractEvent e, NBTTagCompound extraData, String styleId) {
        // The interaction is cancelled first, so the held item's vanilla use never happens, even
        // when placement is rejected.
        e.setCancelled(true);

        // The target is the block adjacent to the clicked face. Clicking the top of a block
        // targets the block above it.
        final Block clicked = e.getClickedBlock().getRelative(e.getBlockFace());
        if (!XBlock.isAir(clicked.getType())) {
            KingdomsLang.TURRETS_BLOCK_OCCUPIED
                    .sendError(e.getPlayer(),
                            "material", KingdomsLang.translateMaterial(XMaterial.matchXMaterial(clicked.getType())));
            return;
        }

        // A null land is reported by turretPlace as unclaimed.
        Land land = Land.getLand(clicked); //maybe null;
        turretPlace(KingdomItemPlaceEvent.fromInteractEvent(e, clicked), e.getPlayer(), clicked, extraData, land, styleId);
    }

    /**
     * Returns null after sending an error on any rejection. Otherwise returns the result of
     * turret.place.
     */
    public static KingdomItemPlaceEvent<Turret> turretPlace(BlockPlaceEvent e, Player player, Block clicked, NBTTagCompound extraData, Land land, String styleId) {
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        // This runs before the bypass check, so even players with the bypass permission need a
        // kingdom.
        if (!kp.hasKingdom()) {
            KingdomsLang.NO_KINGDOM_TURRETS_USE.sendError(player);
            return null;
        }

        if (land == null || !land.isClaimed()) {
            KingdomsLang.UNCLAIMED_PLACE_TURRETS.sendError(player);
            return null;
        }
        Kingdom kingdom = land.getKingdom();

        // Holders of TURRETS_BUILD_PLACE skip the regulator, kingdom and limit checks, but not the
        // style and duplicate checks below.
        if (!KingdomsPluginPermission.TURRETS_BUILD_PLACE.hasPermission(player, true)) {
            boolean check = true;

            // STRUCTURE CHECK
            {
                Structure structure = land.getStructure(s -> s instanceof Regulator);
                if (structure != null) {
                    Regulator regulator = (Regulator) structure;
                    // The Boolean has three states: only TRUE grants the right. Null or FALSE
                    // falls through to the kingdom checks.
                    Boolean allowed = regulator.hasAttribute(player, Regulator.Attribute.MANAGE_TURRETS);
                    check = allowed == null || !allowed;
                }
            }

            // KINGDOM PERMISSION CHECK
            if (check) {
                if (!kp.hasPermission(StandardKingdomPermission.TURRETS)) {
                    StandardKingdomPermission.TURRETS.sendDeniedMessage(player);
                    return null;
                }
                if (!StandardRelationAttribute.MANAGE_TURRETS.hasAttribute(kp.getKingdom(), land.getKingdom())) {
                    KingdomsLang.OTHER_KINGDOMS_TURRET_PLACE.sendError(player);
                    return null;
                }
            }

            // CONFIG CHECK
            int limit = getTotalTurretLimitPerLand(kingdom);
            // A limit of 0 or less means unlimited. With a limit of 3 and 3 turrets already on the
            // land, a fourth is refused.
            if (limit > 0 && land.getTurrets().size() >= limit) {
                KingdomsLang.TURRETS_LIMIT.sendError(player, "limit", limit);
                return null;
            }
        }

        // Admins skip the block-below and biome rules of the style.
        KingdomItemStyle style = TurretRegistry.getStyle(styleId);
        if (!kp.isAdmin()) {
            // The style is tested against the block under the target, not the clicked block.
            if (!style.canBePlacedOn(clicked.getRelative(BlockFace.DOWN))) {
                KingdomsLang.TURRETS_CANT_PLACE.sendError(player);
                return null;
            }

            if (!style.canBePlacedInBiome(clicked.getLocation())) {
                KingdomsLang.TURRETS_CANT_PLACE_IN_BIOME.sendError(player);
                return null;
            }
        }

        SimpleLocation loc = SimpleLocation.of(clicked);
        // A second turret at the same location is refused for everyone, including bypass holders.
        if (land.getTurrets().containsKey(loc)) {
            KingdomsLang.TURRETS_ALREADY_PLACED.sendError(player);
            return null;
        }

        // Assumes the registered style's type is a TurretType.
        TurretType type = (TurretType) style.getType();
        Turret turret = type.build(new KingdomItemBuilder<>(style, loc, kp));
        // Data carried on the item's NBT is copied onto the new turret before it is placed.
        turret.setDataFromNBT(extraData);
        KingdomItemPlaceContext context = new KingdomItemPlaceContext();
        context.setCause(e);
        context.setPlayer(kp);
        // For interaction-based placement, the event here is the one built by fromInteractEvent.
        context.setFromItem(e.getItemInHand());

        return turret.place(context);
    }

    public static int getTotalTurretLimitPerLand(Kingdom kingdom) {
        // The config expression is evaluated with the kingdom's placeholders plus
        // misc_upgrades_max_turrets set to the kingdom's MAX_TURRETS scaling. The result is
        // truncated to int.
        return (int) MathUtils.eval(
                KingdomsConfig.Turrets.LIMIT.getManager().getMathExpression(),
                new PlaceholderContextBuilder()
                        .withContext(kingdom)
                        .raw("misc_upgrades_max_turrets", MiscUpgrade.MAX_TURRETS.getScaling(kingdom))
        );
    }

    /**
     * Returns every turret on the land once its count exceeds the limit, otherwise an empty list.
     * A limit of 0 or less always yields an empty list.
     */
    public static List<Turret> breakExtraTurrets(Kingdom kingdom, Land land) {
        // The comparison is strict, so a land holding exactly the limit yields nothing. A new list
        // is returned rather than the land's own collection.
        double limit = getTotalTurretLimitPerLand(kingdom);

        return limit > 0 && land.getTurrets().size() > limit ?
                new ArrayList<>(land.getTurrets().values())
                : new ArrayList<>();
    }

    /**
     * Admins, holders of TURRETS_BUILD_BREAK, and anyone breaking on unclaimed or landless turrets
     * skip all permission checks.
     */
    public static void onTurretBreak(BlockBreakEvent e, KingdomPlayer kp, Turret turret) {
        Player breaker = e.getPlayer();

        Land land = turret.getLand();
        if (!kp.isAdmin() &&
                !KingdomsPluginPermission.TURRETS_BUILD_BREAK.hasPermission(breaker) &&
                land != null &&
                land.isClaimed()) {

            boolean check = true;
            {
                Structure structure = land.getStructure(s -> s instanceof Regulator);
                if (structure != null) {
                    Regulator regulator = (Regulator) structure;
                    // Same rule as placement: only TRUE from the Regulator skips the kingdom
                    // checks.
                    Boolean allowed = regulator.hasAttribute(breaker, Regulator.Attribute.MANAGE_TURRETS);
                    check = allowed == null || !allowed;
                }
            }

            if (check) {
                Kingdom kingdom = kp.getKingdom();
                // The order differs from placement: the relation is checked first. A player
                // without a kingdom skips the permission check below but still faces this relation
                // check with a null kingdom.
                if (!StandardRelationAttribute.MANAGE_TURRETS.hasAttribute(kingdom, land.getKingdom())) {
                    KingdomsLang.OTHER_KINGDOMS_TURRET_BREAK.sendError(breaker);
                    e.setCancelled(true);
                    return;
                }
                if (kingdom != null && !kp.hasPermission(StandardKingdomPermission.TURRETS)) {
                    StandardKingdomPermission.TURRETS.sendDeniedMessage(breaker);
                    e.setCancelled(true);
                    return;
                }
            }
        }

        boolean toInventory = KingdomsConfig.Turrets.TO_INVENTORY_ON_BREAK.getManager().getBoolean();
        KingdomItemRemoveContext context = new KingdomItemRemoveContext();
        context.setCause(e);
        context.setPlayer(kp);
        // When the config sends turrets to the inventory, the removal drops no item; the item is
        // given separately below.
        context.setDropsItem(!toInventory);

        KingdomItemEmbeddedEvent removeEvent = turret.remove(context);
        // If a listener cancels the removal, the break event's drops are left untouched.
        if (removeEvent.isCancelled()) return;
        // Vanilla block drops are suppressed, so only the turret's own item handling applies.
        e.setDropItems(false);

        Kingdom kingdom = land == null ? null : land.getKingdom();
        // The item is handed over only when the style defines one. giveOrDrop drops it at the
        // player when it cannot go into the inventory.
        if (toInventory && turret.getStyle().hasItem()) {
            XItemStack.giveOrDrop(breaker, turret.getItem(kingdom));
        }
        turret.playSound("break");
        turret.displayParticle("place");
    }

    public static void onTurretInteract(PlayerInteractEvent e, Land land, Turret turret) {
        Player player = e.getPlayer();
        // Sneaking with shift-click disabled never opens the GUI. An empty hand or a non-block
        // item denies use of the turret block. Holding a block leaves the event as is, so the
        // player can still build against the turret.
        if (player.isSneaking() && KingdomsConfig.Turrets.DISABLE_SHIFT_CLICK.getManager().getBoolean()) {
            Material hand = player.getInventory().getItemInMainHand().getType();
            if (hand == Material.AIR || !hand.isBlock()) e.setUseInteractedBlock(Event.Result.DENY);
            return;
        }
        // Cancelled before any permission check, so refused players also get no vanilla block
        // interaction.
        e.setCancelled(true);

        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        // Turrets on unclaimed land, and holders of TURRETS_INTERACT, skip the kingdom checks.
        if (land.isClaimed() && !KingdomsPluginPermission.TURRETS_INTERACT.hasPermission(player, true)) {
            Kingdom kingdom = kp.getKingdom();
            if (!StandardRelationAttribute.MANAGE_TURRETS.hasAttribute(kingdom, land.getKingdom())) {
                KingdomsLang.OTHER_KINGDOMS_TURRET_INTERACT.sendError(player);
                return;
            }
            if (kingdom != null && !kp.hasPermission(StandardKingdomPermission.TURRETS)) {
                StandardKingdomPermission.TURRETS.sendDeniedMessage(player);
                return;
            }
        }

        KingdomItemInteractEvent event = new KingdomItemInteractEvent<>(e, land, turret);
        Bukkit.getPluginManager().callEvent(event);
        // Listeners can veto the interaction before any GUI opens.
        if (event.isCancelled()) return;

        // Unclaimed land shows a take message with the generic kingdom item GUI. Claimed land
        // opens the turret type's own GUI.
        if (!land.isClaimed()) {
            KingdomsLang.OTHER_KINGDOMS_TURRET_CAN_TAKE.sendError(player);
            LandProtectionManager.openKingdomItemGUI(player, turret, event);
        } else {
            TurretType type = (TurretType) turret.getStyle().getType();
            type.open(new KingdomItemGUIContext<>(event));
        }
    }

}
