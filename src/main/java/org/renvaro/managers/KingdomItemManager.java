/*
 * Enforces rules on items whose NBT carries a "Kingdoms" compound, and trims structures and
 * turrets when land is claimed. Dropped items are renamed by the style of the structure or turret
 * they name. Players in an invulnerable game mode without the matching permission cannot pick such
 * items up or click them in inventories. A tagged item can never be crafted with, and can only be
 * shot as ammo when a plain arrow can be swapped in for it. The reflective setter built once in
 * the static block is shared by every shot event.
 */
package org.renvaro.managers;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.libs.xseries.ReflectionUtils;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.managers.structures.StructureManager;
import org.renvaro.managers.turrets.TurretManager;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.nbt.ItemNBT;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers.NBTTagCompound;

public final class KingdomItemManager implements Listener {

    /**
     * Holds a setter for the event's private consumable field, or null when the version check
     * fails or the field lookup or access throws.
     */
    private static final MethodHandle consumableSetter;

    static {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        MethodHandle handle = null;
        try {
            // setAccessible must run before unreflectSetter, or the lookup refuses a setter for
            // the private field.
            if (ReflectionUtils.supports(14)) {
                Field consumable = EntityShootBowEvent.class.getDeclaredField("consumable");
                consumable.setAccessible(true);
                handle = lookup.unreflectSetter(consumable);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        consumableSetter = handle;
    }

    /**
     * Checks if this {@link ItemStack} has a Kingdoms NBTTag.
     *
     * @param stack the item stack to check.
     * @return true if the item stack has the kingdoms tag.
     */
    public static boolean isKingdomItem(ItemStack stack) {
        // Only the presence of the "Kingdoms" key is checked, not what it holds.
        NBTTagCompound compound = ItemNBT.getTag(stack);
        return compound.has("Kingdoms");
    }

    @EventHandler(ignoreCancelled = true)
    public final void onDropItem(PlayerDropItemEvent e) {
        Item item = e.getItemDrop();
        ItemStack stack = item.getItemStack();

        NBTTagCompound base = ItemNBT.getTag(stack);
        NBTTagCompound compound = base.getCompound("Kingdoms");
        // Items without a Kingdoms compound keep their default drop name.
        if (compound == null) return;

        // A structure name wins: the Turret key is read only when Structure is absent, and an
        // unknown name leaves the style null.
        String structureName = compound.get("Structure", NBTType.STRING);
        KingdomItemStyle style = null;
        if (structureName != null) {
            style = StructureRegistry.getStyle(structureName);
        } else {
            String turretName = compound.get("Turret", NBTType.STRING);
            if (turretName != null) style = TurretRegistry.getStyle(turretName);
        }
        if (style != null) {
            style.droppedItemName(item);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onClaim(ClaimLandEvent e) {
        // When either lookup yields null, the method returns before any structure or turret is
        // broken for this claim.
        if (e.getPlayer() == null) return;
        Player player = e.getPlayer().getPlayer();
        if (player == null) return;

        Kingdom kingdom = e.getKingdom();

        for (Land land : e.getLands()) {
            // Built per land, so the chunk placeholder in each error matches the land being
            // processed.
            MessageBuilder placeholders = new MessageBuilder().withContext(kingdom)
                    .parse("chunk", KingdomsLang.LOCATIONS_CHUNK.parse(LocationUtils.getChunkEdits(land.getLocation())));

            // Only emptiness of the returned list matters here, so each land sends at most one
            // structure error and one turret error.
            List<?> extra = StructureManager.breakExtraStructures(kingdom, land);
            if (!extra.isEmpty()) {
                KingdomsLang.STRUCTURES_LIMIT_ON_CLAIM.sendError(player, placeholders);
            }

            extra = TurretManager.breakExtraTurrets(kingdom, land);
            if (!extra.isEmpty()) {
                KingdomsLang.TURRETS_LIMIT_ON_CLAIM.sendError(player, placeholders);
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public final void onItemPickup(PlayerPickupItemEvent e) {
        Player player = e.getPlayer();
        // Players outside an invulnerable game mode, or holding the bypass permission, pick up
        // freely.
        if (!PlayerUtils.invulnerableGameMode(player)) return;
        if (KingdomsPluginPermission.CREATIVE_PICKUP.hasPermission(player, true)) return;

        Item item = e.getItem();
        ItemStack stack = item.getItemStack();
        if (isKingdomItem(stack)) e.setCancelled(true);
    }

    @SuppressWarnings("deprecation")
    @EventHandler(ignoreCancelled = true)
    public final void onInventoryUse(InventoryClickEvent e) {
        Inventory clicked = e.getClickedInventory();
        if (clicked == null) return;

        // The cast assumes every clicker is a Player.
        final Player player = (Player) e.getWhoClicked();

        if (!PlayerUtils.invulnerableGameMode(player)) return;
        if (KingdomsPluginPermission.INVENTORY_BYPASS.hasPermission(player, true)) return;

        // The item in the clicked slot decides; other items in the click, such as the one on the
        // cursor, are not checked.
        ItemStack current = e.getCurrentItem();
        if (isKingdomItem(current)) {
            KingdomsLang.KINGDOM_ITEM_INVENTORY.sendError(player);
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public final void onKingdomItemShoot(EntityShootBowEvent e) {
        // getConsumable is not available on servers older than this version, so the handler does
        // nothing there.
        if (!ReflectionUtils.supports(13)) return;
        ItemStack stackCopy = e.getConsumable();
        if (stackCopy == null) return;

        if (!(e.getEntity() instanceof Player)) return;
        if (!ItemNBT.isKingdomsItem(stackCopy)) return;
        Player player = (Player) e.getEntity();
        // Creative players do not use up ammo, so no swap or cancel is needed.
        if (player.getGameMode() == GameMode.CREATIVE) return;

        // Picks the first storage stack whose material name contains "ARROW" (ARROW,
        // SPECTRAL_ARROW or TIPPED_ARROW) and is not tagged; that stack becomes the ammo and
        // consumption is turned off.
        for (ItemStack stack : player.getInventory().getStorageContents()) {
            if (stack != null && stack.getType().name().contains("ARROW") && !ItemNBT.isKingdomsItem(stack)) {
                e.setConsumeItem(false);
                try {
                    consumableSetter.invoke(e, stack);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
                return;
            }
        }

        // No plain arrow found: the shot is cancelled instead of spending the tagged item.
        e.setConsumeItem(false);

        e.setCancelled(true);
        KingdomsLang.KINGDOM_ITEM_SHOOT.sendError(player);
    }


    @SuppressWarnings("deprecation")
    @EventHandler(ignoreCancelled = true)
    public final void onUseKingdomItemForCrafting(CraftItemEvent e) {
        // The first slot is the crafting result, the rest is the matrix.
        boolean first = true;
        // One tagged ingredient anywhere in the matrix cancels the whole craft; empty or air slots
        // are skipped before the NBT lookup.
        for (ItemStack matrix : e.getInventory().getContents()) {
            if (first) {
                first = false;
            } else if (matrix != null && matrix.getType() != Material.AIR && ItemNBT.isKingdomsItem(matrix)) {
                KingdomsLang.KINGDOM_ITEM_CRAFT.sendError(e.getWhoClicked());
                e.setCancelled(true);
                return;
            }
        }
    }
}
