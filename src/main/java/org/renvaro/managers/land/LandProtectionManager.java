package org.renvaro.managers.land;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.events.lands.LandChangeEvent;
import org.renvaro.events.items.KingdomItemInteractEvent;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.land.protection.KingdomVaultManager;

/**
 * Land protection: placing and breaking blocks go through {@link BuildingProcessor}, clicking
 * blocks through {@link InteractProcessor}; a denied action is cancelled and the reason sent.
 * A player moving or teleporting into another chunk fires {@link LandChangeEvent}; cancelling it
 * cancels the move.
 * Also the nation zones around nation nexuses and the take-item GUI of kingdom items left on
 * unclaimed land.
 */
public final class LandProtectionManager implements Listener {
    /**
     * Switches every land protection off.
     */
    public static boolean DISABLED = false;

    /**
     * Registers the land protections and the land change watcher.
     */
    public static void init() {
        Kingdoms plugin = Kingdoms.get();
        Bukkit.getPluginManager().registerEvents(new LandProtectionManager(), plugin);
        Bukkit.getPluginManager().registerEvents(new BlockFertilizeProtection(), plugin);
        Bukkit.getPluginManager().registerEvents(new SweetBerryProtection(), plugin);
        Bukkit.getPluginManager().registerEvents(new KingdomItemGUIProtection(), plugin);
        Bukkit.getPluginManager().registerEvents(new KingdomVaultManager(), plugin);
        Bukkit.getPluginManager().registerEvents(new LandChangeWatcher(), plugin);
    }

    /**
     * The nation whose zone (the chunks within "nations.nation-zone-radius" of invasions.yml
     * around its nexus) holds the chunk, unless the player's kingdom is in that nation; null when
     * the chunk lies in no foreign nation zone.
     */
    public static Group disallowedNationZone(KingdomPlayer player, SimpleChunkLocation chunk) {
        int radius = KingdomsConfig.Invasions.NATIONS_NATION_ZONE_RADIUS.getManager().getInt();
        if (radius <= 0) return null;
        Kingdom kingdom = player.getKingdom();
        for (Nation nation : KingdomsDataCenter.get().getNationManager().peekAllData()) {
            SimpleLocation nexus = nation.getNexus();
            if (nexus == null || !nexus.getWorld().equals(chunk.getWorld())) continue;
            if (kingdom != null && nation.getId().equals(kingdom.getNationId())) continue;
            if (chunk.distance(nexus.toSimpleChunkLocation()) <= radius) return nation;
        }
        return null;
    }

    /**
     * Whether using the item places an entity (boats, minecarts, armour stands, frames,
     * paintings, end crystals, spawn eggs).
     */
    public static boolean isItemEntity(ItemStack item) {
        String name = XMaterial.matchXMaterial(item).name();
        return name.endsWith("_BOAT") || name.endsWith("_RAFT") || name.endsWith("MINECART") || name.endsWith("_SPAWN_EGG")
                || name.equals("ARMOR_STAND") || name.endsWith("ITEM_FRAME") || name.equals("PAINTING") || name.equals("END_CRYSTAL");
    }

    /**
     * Whether a structure or a turret stands at the location.
     */
    public static boolean isKingdomItem(SimpleLocation location) {
        Land land = Land.getLand(location);
        return land != null && (land.getStructures().containsKey(location) || land.getTurrets().containsKey(location));
    }

    /**
     * Opens the "take-kingdom-item" GUI, whose "break" option takes the item away.
     */
    public static void openKingdomItemGUI(Player player, KingdomItem<?> item, KingdomItemInteractEvent<?> event) {
        MessageBuilder settings = item.getEdits().withContext(player);
        InteractiveGUI gui = GUIAccessor.prepare(player, "take-kingdom-item", settings);
        if (gui == null) return;
        KingdomItemGUIContext.addBreakButton(event, gui);
        KingdomItemGUIContext.putGUI(event);
        gui.open();
    }

    private static void build(Player player, Block block, boolean placing, org.bukkit.event.Cancellable event) {
        if (!BuildingProcessor.basicChecks(player)) return;
        BuildingProcessor processor = new BuildingProcessor(player, KingdomPlayer.getKingdomPlayer(player), SimpleChunkLocation.of(block), placing).process();
        if (processor.isSuccessful()) {
            processor.finalizeProcess();
        } else {
            event.setCancelled(true);
            processor.sendIssue(player);
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onPlace(BlockPlaceEvent event) {
        build(event.getPlayer(), event.getBlock(), true, event);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onBreak(BlockBreakEvent event) {
        build(event.getPlayer(), event.getBlock(), false, event);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        if (event.getClickedBlock() == null) return;
        InteractProcessor processor = new InteractProcessor(event).process();
        if (processor.isSuccessful()) {
            processor.finalizeProcess();
        } else {
            event.setCancelled(true);
            processor.sendIssue(event.getPlayer());
        }
    }

    private static void changeLand(PlayerMoveEvent event) {
        Location from = event.getFrom(), to = event.getTo();
        if (to == null || from.getWorld() == null || to.getWorld() == null) return;
        if (from.getWorld().equals(to.getWorld()) && from.getBlockX() >> 4 == to.getBlockX() >> 4 && from.getBlockZ() >> 4 == to.getBlockZ() >> 4) return;

        LandChangeEvent change = new LandChangeEvent(event.getPlayer(), SimpleChunkLocation.of(from), SimpleChunkLocation.of(to));
        Bukkit.getPluginManager().callEvent(change);
        if (change.isCancelled()) event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onMove(PlayerMoveEvent event) {
        changeLand(event);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onTeleport(PlayerTeleportEvent event) {
        changeLand(event);
    }
}
