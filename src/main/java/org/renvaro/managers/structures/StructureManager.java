/*
 * Runs the player-facing side of structures: placing, breaking and opening them. Each path checks
 * kingdom membership, permissions, relation attributes, limits or biome rules before handing off
 * to Structure.place, Structure.remove or the structure type's GUI. A right click reaches
 * structurePlace through onStructurePlace, which turns the interaction into a
 * KingdomItemPlaceEvent. getExtraStructures finds structures beyond the configured limits, and
 * breakExtraStructures removes them. One cooldown, keyed by player UUID, limits how often a player
 * from another kingdom can take resource points by hitting a nexus.
 */
package org.renvaro.managers.structures;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.renvaro.config.implementation.YamlConfigAccessor;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.player.KingdomPermission;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.items.KingdomItemInteractEvent;
import org.renvaro.events.items.KingdomItemPlaceContext;
import org.renvaro.events.items.KingdomItemPlaceEvent;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.libs.xseries.XBlock;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder;
import org.renvaro.main.KLogger;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.managers.ItemMatcher;
import org.renvaro.utils.cooldown.Cooldown;
import org.renvaro.utils.nbt.NBTTagCompound;

import static org.bukkit.Material.AIR;
import static org.renvaro.config.KingdomsConfig.NEXUS_ALLOW_REMOVAL;
import static org.renvaro.config.KingdomsConfig.NEXUS_BREAK_COOLDOWN;
import static org.renvaro.config.KingdomsConfig.NEXUS_BREAK_COST;
import static org.renvaro.config.KingdomsConfig.NEXUS_BREAK_CREATIVE;
import static org.renvaro.config.KingdomsConfig.NEXUS_BREAK_ITEM;
import static org.renvaro.config.KingdomsConfig.Structures.DISABLE_SHIFT_CLICK;
import static org.renvaro.config.KingdomsConfig.Structures.TOTAL_LIMIT_PER_LAND;
import static org.renvaro.config.KingdomsConfig.Structures.TO_INVENTORY_ON_BREAK;
import static org.renvaro.locale.KingdomsLang.translateMaterial;
import static org.renvaro.managers.land.LandProtectionManager.openKingdomItemGUI;
import static org.renvaro.utils.debugging.KingdomsDebug.STRUCTURE_BREAK;

@SuppressWarnings("deprecation")
public final class StructureManager {
    /**
     * Holds the nexus payout cooldown per player. An entry is added only when the configured time
     * is positive.
     */
    private final static Cooldown<UUID> nexusBreakCooldowns = new Cooldown<>();

    /**
     * Either the plugin-wide interact permission or the player's kingdom permission is enough.
     */
    public static boolean hasPermission(Player p, KingdomPermission permission) {
        if (
                KingdomsPluginPermission.STRUCTURES_INTERACT.hasPermission(p, false)
                        || KingdomPlayer.getKingdomPlayer(p).hasPermission(permission)
        ) {
            return true;
        }

        return false;
    }

    public static void onStructurePlace(PlayerInteractEvent e, NBTTagCompound clone, String style) {
        // The event is cancelled first, so the vanilla interaction never happens, even when
        // placement is refused below.
        e.setCancelled(true);
        // The target is the block touching the clicked face. Clicking the top of a block at y 64
        // targets y 65.
        Block placeAt = e.getClickedBlock().getRelative(e.getBlockFace());

        if (!XBlock.isAir(placeAt.getType())) {
            KingdomsLang.STRUCTURES_BLOCK_OCCUPIED.sendError(e.getPlayer(),
                    "material", translateMaterial(XMaterial.matchXMaterial(placeAt.getType()))
            );
            return;
        }

        structurePlace(KingdomItemPlaceEvent.fromInteractEvent(e, placeAt), e.getPlayer(), placeAt, clone, style);
    }

    /**
     * Runs the checks in order and returns null after the first failure has sent its message;
     * otherwise it builds the structure, calls place and returns it.
     */
    public static Structure structurePlace(BlockPlaceEvent e,
                                           Player p,
                                           Block placeAt,
                                           NBTTagCompound clone, String styleName) {
        KingdomPlayer player = KingdomPlayer.getKingdomPlayer(p);
        if (!player.hasKingdom()) {
            KingdomsLang.NO_KINGDOM_STRUCTURES_USE.sendError(p);
            return null;
        } else if (!player.hasPermission(StandardKingdomPermission.STRUCTURES)) {
            StandardKingdomPermission.STRUCTURES.sendDeniedMessage(p);
            return null;
        }

        Location location = placeAt.getLocation();
        SimpleChunkLocation scl = SimpleChunkLocation.of(placeAt);
        Land land = scl.getLand();

        if (land == null || !land.isClaimed()) {
            KingdomsLang.UNCLAIMED_PLACE_STRUCTURES.sendError(p);
            return null;
        } else if (!KingdomsPluginPermission.STRUCTURES_BUILD_PLACE.hasPermission(p, true)) {
            if (
                    !land.getKingdomId().equals(player.getKingdomId())
                            && !land.getKingdom().hasAttribute(player.getKingdom(), StandardRelationAttribute.MANAGE_STRUCTURES)
            ) {
                KingdomsLang.OTHER_KINGDOMS_STRUCTURE_PLACE.sendError(p);
                return null;
            }
        }
        int total_limit = TOTAL_LIMIT_PER_LAND.getManager().getInt();
        // A limit of zero or less turns this check off. With a limit of 5, a land that already
        // holds 5 structures refuses a sixth.
        if (total_limit > 0 && land.getStructures().size() >= total_limit) {
            KingdomsLang.STRUCTURES_LIMIT.sendError(
                    p, "limit", total_limit
            );
            return null;
        }
        /*
         * Land structures limits
         */
        StructureStyle style = StructureRegistry.getStyle(styleName);
        // The per-land count includes only structures whose style is this same style object,
        // compared by identity.
        int pl_limit = style.getOption("limits", "per-land").getInt();
        if (pl_limit > 0) {
            int sm_same = 0;
            for (Structure value : land.getStructures().values()) {
                if (value.getStyle() == style) sm_same++;
            }
            // With a per-land limit of 1, a single existing structure of this style blocks
            // another.
            if (sm_same > 0 && sm_same >= pl_limit) {
                KingdomsLang.STRUCTURES_SPECIFIC_LIMIT.sendError(
                        p,
                        "limit", pl_limit,
                        "style", style.getDisplayName()
                );
                return null;
            }
        }
        int total_structures_limit = style.getOption("limits", "total").getInt();
        if (total_structures_limit > 0) {
            // The total limit counts this style across every land of the land owner's kingdom, not
            // the placer's.
            int kingdomStructuresCount = land.getKingdom().countStructures(s -> s.getStyle() == style);
            if (kingdomStructuresCount >= total_structures_limit) {
                KingdomsLang.STRUCTURES_SPECIFIC_TOTAL_LIMIT.sendError(p,
                        "limit", kingdomStructuresCount,
                        "style", style.getDisplayName());
                return null;
            }
        }

        // Admins skip the biome restriction.
        if (!player.isAdmin() && !style.canBePlacedInBiome(location)) {
            KingdomsLang.STRUCTURES_CANT_PLACE_IN_BIOME.sendError(p);
            return null;
        }

        SimpleLocation sl = SimpleLocation.of(placeAt);

        // The structure is built from the style's type with the target location and player, then
        // the item's NBT restores its saved data.
        Structure structure = style.getType().build(new KingdomItemBuilder<>(style, sl, player));
        structure.setDataFromNBT(clone);

        KingdomItemPlaceContext context = new KingdomItemPlaceContext();

        // The context carries the triggering event, the player and the item in hand into place.
        context.setCause(e);
        context.setPlayer(player);
        context.setFromItem(e.getItemInHand());

        structure.place(context);

        return structure;
    }

    /**
     * Each extra is removed with an empty context, so no player or cause is attached. The returned
     * list holds the same structures.
     */
    public static List<Structure> breakExtraStructures(Kingdom kingdom, Land land) {
        List<Structure> extras = getExtraStructures(kingdom, land);
        for (Structure structure : extras) {
            structure.remove(new KingdomItemRemoveContext());
        }

        return extras;
    }

    public static List<Structure> getExtraStructures(Kingdom kingdom, Land land) {
        List<Structure> extras = new ArrayList<>();

        int total_limit = TOTAL_LIMIT_PER_LAND.getManager().getInt();
        // This check is strict, unlike placement's >=. A land holding exactly the limit has no
        // extras, while one over it has all of its structures returned.
        if (total_limit > 0 && land.getStructures().size() > total_limit) {
            // The land is over the total limit, so all of its structures count as extras.
            extras.addAll(land.getStructures().values());
            return extras;
        }

        for (Structure structure : land.getStructures().values()) {
            StructureStyle style = structure.getStyle();
            // The count includes the structure itself, and every structure of a style over its
            // limit is marked. With a per-land limit of 2 and three structures of one style, all
            // three are extras; two are not.
            int sm_same = (int) land.getStructures().values().stream().filter(s -> s.getStyle() == style).count();
            int pl_limit = style.getOption("limits", "per-land").getInt();
            if (pl_limit > 0 && sm_same > pl_limit) {
                extras.add(structure);
                continue;
            }

            int total_structures_limit = style.getOption("limits", "total").getInt();
            if (total_structures_limit > 0) {
                int kingdomStructuresCount = kingdom.countStructures(s -> s.getStyle() == style);
                // Because this uses >=, reaching the kingdom total marks every structure of that
                // style in this land. With a total of 3 and 3 in the kingdom, all of them here are
                // listed.
                if (kingdomStructuresCount >= total_structures_limit) {
                    extras.add(structure);
                }
            }
        }

        return extras;
    }

    /**
     * Cancels the BlockBreakEvent when the break is not allowed. When a member of another kingdom
     * without MANAGE_STRUCTURES hits a nexus, they may be paid resource points, but the break is
     * still cancelled.
     */
    public static void onStructureBreak(BlockBreakEvent e, KingdomPlayer p, Structure structure, Land land) {
        Kingdom owner = land.getKingdom();
        Player rp = e.getPlayer();
        Kingdom playerKg = p.getKingdom();

        // These checks apply only to players without the build-break bypass, on land that has an
        // owner.
        if (!KingdomsPluginPermission.STRUCTURES_BUILD_BREAK.hasPermission(rp, true)
                && owner != null) {
            if (playerKg != null) {
                KLogger.debug(STRUCTURE_BREAK, () -> "No permission but structure is in pacifist? "
                        + owner.isPacifist() + " and has attributes? " + owner.hasAttribute(playerKg, StandardRelationAttribute.MANAGE_STRUCTURES)
                );
                if (!owner.hasAttribute(playerKg, StandardRelationAttribute.MANAGE_STRUCTURES)) {
                    // The nexus payout path is open outside creative mode, or in creative only
                    // when the config allows it.
                    if (structure.getStyle().getType().isNexus() && (
                            rp.getGameMode() != GameMode.CREATIVE || NEXUS_BREAK_CREATIVE.getBoolean())) {
                        if (!owner.isPacifist()) {
                            YamlConfigAccessor itemMatch = NEXUS_BREAK_ITEM.getManager().noDefault().getSection();
                            // With no item section configured, any held item qualifies.
                            if (itemMatch == null || new ItemMatcher(itemMatch.getSection()).matches(
                                    rp.getInventory().getItemInMainHand()
                            )) {
                                if (!nexusBreakCooldowns.isInCooldown(rp.getUniqueId())) {
                                    // The payout is capped at the owner's balance. A cost of 100
                                    // against a balance of 40 moves 40 points.
                                    long cost = NEXUS_BREAK_COST.getInt();
                                    if (owner.getResourcePoints() < cost) cost = owner.getResourcePoints();

                                    KingdomsLang.OTHER_KINGDOMS_NEXUS_BREAK.sendMessage(rp, "rp", cost);

                                    owner.addResourcePoints(-cost);
                                    playerKg.addResourcePoints(cost);

                                    // The cooldown length is evaluated with the player as context
                                    // and the owner as the other party. A null or non-positive
                                    // result adds no cooldown.
                                    Long time = NEXUS_BREAK_COOLDOWN.getTime(
                                            new PlaceholderContextBuilder().withContext(rp).other(owner)
                                    );
                                    if (time != null && time > 0)
                                        nexusBreakCooldowns.add(rp.getUniqueId(), time, TimeUnit.MILLISECONDS);
                                } else {
                                    KingdomsLang.OTHER_KINGDOMS_NEXUS_BREAK_COOLDOWN.sendError(rp);
                                    e.setCancelled(true);
                                    return;
                                }
                            } else {
                                KingdomsLang.OTHER_KINGDOMS_NEXUS_BREAK_WRONG_ITEM.sendError(rp);
                            }
                        } else {
                            KingdomsLang.OTHER_KINGDOMS_NEXUS_BREAK_PACIFIST.sendError(rp);
                        }
                    } else {
                        KingdomsLang.OTHER_KINGDOMS_STRUCTURE_BREAK.sendError(rp);
                    }
                    // Every branch for a player without the attribute ends here, so the nexus
                    // stays standing even after a payout.
                    e.setCancelled(true);
                } else if (!p.hasPermission(StandardKingdomPermission.STRUCTURES)) {
                    StandardKingdomPermission.STRUCTURES.sendDeniedMessage(rp);
                    e.setCancelled(true);
                }
            } else {
                // A player with no kingdom can never break a structure on owned land, unless they
                // hold the bypass.
                KingdomsLang.OTHER_KINGDOMS_STRUCTURE_BREAK.sendError(rp);
                e.setCancelled(true);
            }
        }

        // This nexus rule applies to everyone, including the owning kingdom, unless the player has
        // NEXUS_REMOVE or the config allows removal.
        if (!KingdomsPluginPermission.NEXUS_REMOVE.hasPermission(rp, true) && (structure.getStyle().getType().isNexus()) && !NEXUS_ALLOW_REMOVAL.getBoolean()) {
            KingdomsLang.NEXUS_CANT_BE_REMOVED.sendError(rp);
            e.setCancelled(true);
        }

        // Stops if any check above, or an earlier listener, cancelled the break.
        if (e.isCancelled()) return;
        boolean to_inventory = TO_INVENTORY_ON_BREAK.getManager().getBoolean();

        {
            KingdomItemRemoveContext context = new KingdomItemRemoveContext();

            context.setCause(e);
            context.setPlayer(p);
            // The item drops in the world only when it is not sent to the inventory.
            context.setDropsItem(!to_inventory);

            // If the removal is cancelled, the method returns before block drops are turned off or
            // any item is given.
            if (structure.remove(context).isCancelled()) {
                return;
            }
        }

        KLogger.debug(STRUCTURE_BREAK, () -> "Land kingdom is: " + owner + " and permission "
                + KingdomsPluginPermission.STRUCTURES_BUILD_BREAK.hasPermission(rp, true) + " with nexus permmission: "
                + KingdomsPluginPermission.NEXUS_REMOVE.hasPermission(rp, true) + " and structure type: "
                + structure.getStyle().getType());

        // Vanilla block drops are turned off; the structure item comes either from the remove
        // context or from the giveOrDrop call below.
        e.setDropItems(false);

        if (to_inventory && structure.getStyle().hasItem()) {
            // The item is built for the land's owner, or for the player's kingdom when the land
            // has no owner.
            XItemStack.giveOrDrop(rp, structure.getItem(owner != null ? owner : playerKg));
        }
    }

    public static void onStructureInteract(PlayerInteractEvent e, Structure structure) {
        Player p = e.getPlayer();
        // When sneaking with shift-click disabled, the event is not cancelled. Only use of the
        // block is denied, and only with an empty or non-block hand, so holding a block still lets
        // the player place against the structure.
        if (p.isSneaking() && DISABLE_SHIFT_CLICK.getManager().getBoolean()) {
            // Allowed to place blocks by default.
            Material hand = p.getInventory().getItemInMainHand().getType();
            if (hand == AIR || !hand.isBlock()) e.setUseInteractedBlock(Event.Result.DENY);
            return;
        }

        Land land = structure.getLand();
        // Vanilla interaction is cancelled before the permission checks, so a refused player gets
        // nothing from the click.
        e.setCancelled(true);

        KingdomPlayer player = KingdomPlayer.getKingdomPlayer(p);
        // If the land has an owner, check if the player can open the structure
        // interface or not.
        if (land.isClaimed() && !KingdomsPluginPermission.STRUCTURES_INTERACT.hasPermission(p, true)) {
            Kingdom playerKingdom = player.getKingdom();
            // The attribute is checked from the player's kingdom toward the land's kingdom.
            if (!StandardRelationAttribute.MANAGE_STRUCTURES.hasAttribute(playerKingdom, land.getKingdom())) {
                KingdomsLang.OTHER_KINGDOMS_STRUCTURE_INTERACT.sendError(p);
                return;
            }
        }

        // External listeners can cancel this event before any GUI opens.
        KingdomItemInteractEvent event = new KingdomItemInteractEvent<>(e, land, structure);
        Bukkit.getPluginManager().callEvent(event);

        if (event.isCancelled()) return;

        // On unclaimed land the player gets the can-take message and the protection manager's item
        // GUI. On claimed land the structure type opens its own GUI.
        if (!land.isClaimed()) {
            KingdomsLang.OTHER_KINGDOMS_STRUCTURE_CAN_TAKE.sendError(p);
            openKingdomItemGUI(p, structure, event);
        } else {
            ((StructureType) structure.getStyle().getType()).open(new KingdomItemGUIContext<>(event));
        }
    }
}
