/*
 * Runs a toggled placement mode for a kingdom's nexus. The command adds the player to the shared
 * static placingPlayers set, and while the player stays in it a repeating preview task shows a
 * fake block where the nexus would go, and a block click places or moves the nexus. Both the
 * preview and the optional action-bar task poll the set and cancel themselves once the player is
 * gone from it. Listeners remove players on quit, damage, leaving the kingdom, disband, or walking
 * into land the kingdom does not claim. predicateNexusBlock and handleBlock apply the same
 * replace-list rule to decide which block may take the nexus.
 */
package org.renvaro.commands.general.nexus;

import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.nation.nexus.CommandNationNexus;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.general.KingdomDisbandEvent;
import org.renvaro.events.lands.LandChangeEvent;
import org.renvaro.events.lands.NexusMoveEvent;
import org.renvaro.events.members.KingdomLeaveEvent;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.libs.xseries.particles.XParticle;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.land.LandProtectionManager;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.PlayerUtils;

import static org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK;
import static org.renvaro.config.KingdomsConfig.errorSound;
import static org.renvaro.constants.player.StandardKingdomPermission.STRUCTURES;
import static org.renvaro.libs.xseries.XBlock.isAir;
import static org.renvaro.locale.KingdomsLang.*;
import static org.renvaro.locale.MessageHandler.sendPlayerMessage;
import static org.renvaro.utils.PlayerUtils.sendBlockChange;

public class CommandNexus extends KingdomsParentCommand implements Listener {
    /**
     * Players currently in placement mode; removing a player here is what stops their preview and
     * action-bar tasks on the next run.
     */
    static final HashSet<Player> placingPlayers = new HashSet<>();

    /**
     * Registers the open and remove subcommands by passing this command as their parent.
     */
    public CommandNexus() {
        super("nexus", true);
        new CommandNexusOpen(this);
        new CommandNexusRemove(this);
    }

    public static boolean isSettingNexus(Player player) {
        return placingPlayers.contains(player);
    }

    /**
     * Picks the block that would become the nexus. When replace is false it is the neighbour on
     * the clicked face. The replace list then acts as a blacklist or whitelist: it returns null
     * when list membership equals the blacklist flag. For example, with blacklist true a listed
     * block gives true == true and is rejected, and with blacklist false an unlisted block gives
     * false == false and is rejected.
     */
    public static Block predicateNexusBlock(Player player, Block block, BlockFace facing, boolean replace, boolean assumeBlazeRodSpawn) {
        if (!replace) {
            block = block.getRelative(facing);
            // A name ending in AIR covers AIR, CAVE_AIR and VOID_AIR. With assumeBlazeRodSpawn
            // true the neighbour is accepted even when it is not air.
            if (!assumeBlazeRodSpawn && !block.getType().name().endsWith("AIR")) return null;
        }

        XMaterial material = XMaterial.matchXMaterial(block.getType());
        if (material.isOneOf(KingdomsConfig.NEXUS_REPLACE_BLOCKS_LIST.getStringList()) ==
                KingdomsConfig.NEXUS_REPLACE_BLOCKS_BLACKLIST.getBoolean())
            return null;
        return block;
    }

    /**
     * Starts a task that runs every refresh ticks while predicate holds. Each run sends the player
     * a fake block at the predicted spot, then schedules a revert call flick ticks later. For
     * example, refresh 20 and flick setting 5 give a revert after 15 ticks, so the fake block
     * shows for 15 of every 20 ticks.
     */
    public static void preview(Player player, Kingdom kingdom, boolean nation, Supplier<Boolean> predicate) {
        if (!KingdomsConfig.NEXUS_PREVIEW_ENABLED.getBoolean()) return;
        // Only the right-click replace setting is used, so the preview matches what a right click
        // would place.
        boolean right = KingdomsConfig.NEXUS_REPLACE_RIGHT_CLICK.getBoolean();
        long refresh = KingdomsConfig.NEXUS_PREVIEW_REFRESH_TICKS.getInt();
        long flick = refresh - KingdomsConfig.NEXUS_PREVIEW_FLICK_TICKS.getInt();
        XMaterial illegal = XMaterial.matchXMaterial(KingdomsConfig.NEXUS_PREVIEW_OUT_OF_LAND_BLOCK.getString()).orElse(XMaterial.REDSTONE_BLOCK);
        new BukkitRunnable() {
            public final void run() {
                if (!predicate.get()) {
                    cancel();
                    return;
                }
                // A null transparent set makes only air see-through. The last entry is the
                // targeted block and the earlier one is the block in front of it, so the face
                // between them is the side being looked at.
                List<Block> blocks = player.getLastTwoTargetBlocks(null, 5);
                if (blocks.size() < 2) return;
                Block block = blocks.get(blocks.size() - 1);
                if (isAir(block.getType())) return;
                BlockFace facing = blocks.get(1).getFace(blocks.get(0));
                Block viewBlock = predicateNexusBlock(player, block, facing, right, false);
                if (viewBlock == null) return;
                Location viewLocation = player.getEyeLocation();
                // Skips any spot within one block (squared distance at most 1) of the player's
                // feet or eyes, so the fake block never shows inside the player.
                if (player.getLocation().distanceSquared(viewBlock.getLocation()) <= 1 || viewLocation.distanceSquared(viewBlock.getLocation()) <= 1)
                    return;

                // The default preview uses the block material of the nexus or national-nexus
                // style, switched to the illegal material below.
                XMaterial material = StructureRegistry.getStyle(nation ? "national-nexus" : "nexus").getBlockMaterial(1);
                Land land = Land.getLand(viewBlock);
                // Marks the spot illegal if the land is missing or unclaimed. For a national nexus
                // the land's kingdom must share the nation id; otherwise the player's own kingdom
                // must claim it.
                if (land == null || !land.isClaimed() ? true : nation ?
                        !kingdom.getNationId().equals(land.getKingdom().getNationId()) :
                        !kingdom.isClaimed(land.getLocation())) {
                    material = illegal;
                } else {
                    // A nexus of the other kind already in that land (a national one when
                    // previewing a kingdom nexus, and the reverse) also makes the spot illegal.
                    Structure structure = land.getStructure(struc -> {
                        StructureType type = struc.getStyle().getType();
                        if (!type.isNexus()) return false;
                        return nation != type.isNationalNexus();
                    });
                    if (structure != null) material = illegal;
                }

                sendBlockChange(player, viewBlock.getLocation(), material);

                Bukkit.getScheduler().runTaskLater(plugin, () -> PlayerUtils.sendBlockChange(player, viewBlock), flick);
            }
        }.runTaskTimer(plugin, 0, refresh);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        Player player = context.senderAsPlayer();
        if (KingdomsConfig.DISABLED_WORLDS.isInDisabledWorld(player, KingdomsLang.DISABLED_WORLD)) {
            context.sendError(COMMAND_NEXUS_DISABLED_WORLD);
            return;
        }
        // Kingdom and nation placement modes exclude each other.
        if (CommandNationNexus.isSettingNexus(player)) {
            COMMAND_NEXUS_SETTING_NATION.sendMessage(player);
            return;
        }
        // Running the command again while in placement mode toggles it off.
        if (placingPlayers.remove(player)) {
            COMMAND_NEXUS_DISABLED.sendMessage(player);
            if (KingdomsConfig.NEXUS_ACTIONBAR_ENABLED.getBoolean())
                COMMAND_NEXUS_DEACTIVATED.sendMessage(player);
            return;
        }
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        if (!kp.hasKingdom()) {
            NO_KINGDOM_DEFAULT.sendMessage(player);
            return;
        }

        Kingdom kingdom = kp.getKingdom();
        // With this setting on, placement mode can only be entered from a chunk the kingdom
        // claims; onChunkChange enforces the same rule afterwards.
        if (KingdomsConfig.NEXUS_DISABLE_PLACE_MODE_OUT_OF_LAND.getBoolean() && !kp.getKingdom().isClaimed(SimpleChunkLocation.of(player.getLocation()))) {
            COMMAND_NEXUS_OUTSIDE_OF_LAND.sendMessage(player);
            return;
        }
        if (!kp.hasPermission(StandardKingdomPermission.STRUCTURES)) {
            STRUCTURES.sendDeniedMessage(player);
            return;
        }
        if (!kp.isAdmin()) {
            // Only non-admins are checked, and only when this setting is false. An invaded nexus
            // chunk then blocks entering placement mode.
            boolean allowMoving = KingdomsConfig.Invasions.ALLOW_MOVING_NEXUS.getManager().getBoolean();
            if (!allowMoving) {
                SimpleLocation location = kingdom.getNexus();
                if (location != null) {
                    Land land = location.toSimpleChunkLocation().getLand();
                    if (land != null && land.isBeingInvaded()) {
                        COMMAND_NEXUS_INVASION.sendMessage(player);
                        return;
                    }
                }
            }
        }

        // The player is added before the tasks start because both tasks stop as soon as the set no
        // longer holds the player.
        placingPlayers.add(player);
        if (KingdomsConfig.NEXUS_ACTIONBAR_ENABLED.getBoolean()) {
            if (KingdomsConfig.NEXUS_ACTIONBAR_KEEP.getBoolean()) {
                new BukkitRunnable() {
                    public void run() {
                        if (!placingPlayers.contains(player)) {
                            cancel();
                            return;
                        }
                        COMMAND_NEXUS_ACTIVATED.sendMessage(player);
                    }
                }.runTaskTimer(plugin, 0, 40L);
            } else COMMAND_NEXUS_ACTIVATED.sendMessage(player);
        }
        preview(player, kingdom, false, () -> placingPlayers.contains(player));
        COMMAND_NEXUS_HELP.sendMessage(player);
    }

    /**
     * Returns true after telling the player the target cannot be replaced, using the same list
     * rule as predicateNexusBlock. It runs first in onNexusPlace so the player gets a reason
     * instead of the generic failure.
     */
    public static boolean handleBlock(PlayerInteractEvent event, boolean replace) {
        Player player = event.getPlayer();
        Block block = event.getClickedBlock();
        if (!replace) block = block.getRelative(event.getBlockFace());
        XMaterial material = XMaterial.matchXMaterial(block.getType());

        if (material.isOneOf(KingdomsConfig.NEXUS_REPLACE_BLOCKS_LIST.getStringList())) {
            if (KingdomsConfig.NEXUS_REPLACE_BLOCKS_BLACKLIST.getBoolean()) {
                COMMAND_NEXUS_CANNOT_REPLACE.sendMessage(player);
                return true;
            }
        } else if (!KingdomsConfig.NEXUS_REPLACE_BLOCKS_BLACKLIST.getBoolean()) {
            COMMAND_NEXUS_CANNOT_REPLACE.sendMessage(player);
            return true;
        }
        return false;
    }

    @EventHandler
    public void onNexusPlace(PlayerInteractEvent event) {
        Location loc = event.getPlayer().getLocation();
        loc.add(2, 1, 2);
        Block block = event.getClickedBlock();
        if (block == null) return;
        // Off-hand events are ignored, so one click is handled once instead of once per hand.
        if (event.getHand() == EquipmentSlot.OFF_HAND) return;
        Player player = event.getPlayer();
        if (!placingPlayers.contains(player)) return;
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player.getUniqueId());
        Kingdom kingdom = kp.getKingdom();
        // The click is cancelled as soon as the player is in placement mode, so even rejected
        // clicks do not interact with the world.
        event.setCancelled(true);
        boolean replace;
        {
            boolean rightClick = event.getAction() == RIGHT_CLICK_BLOCK;
            boolean left = KingdomsConfig.NEXUS_REPLACE_LEFT_CLICK.getBoolean();
            boolean right = KingdomsConfig.NEXUS_REPLACE_RIGHT_CLICK.getBoolean();
            // A right click follows the right-click replace setting; any other block action, such
            // as a left click, follows the left-click one.
            replace = rightClick ? right : left;
        }

        //Don't place that on it self
        SimpleLocation clicked = SimpleLocation.of(block);
        if (clicked.equals(kingdom.getNexus())) {
            COMMAND_NEXUS_ALREADY_THERE.sendError(player);
            return;
        }

        if (LocationUtils.exceedsBuildLimit(event)) {
            errorSound(player);
            return;
        }
        if (handleBlock(event, replace)) return;

        // assumeBlazeRodSpawn is true here, so the air check is skipped; handleBlock has already
        // applied the list rule to this block.
        block = predicateNexusBlock(player, block, event.getBlockFace(), replace, true);
        if (block == null) {
            sendPlayerMessage(player, "&4Failed to predicate nexus block direction with facing " + event.getBlockFace());
            errorSound(player);
            return;
        }

        loc = block.getLocation();
        SimpleLocation nexusLocation = SimpleLocation.of(loc);
        // Rejects the spot when another kingdom item already occupies that exact location.
        if (LandProtectionManager.isKingdomItem(nexusLocation)) {
            COMMAND_NEXUS_ANOTHER_ITEM.sendError(player);
            return;
        }
        SimpleChunkLocation chunk = SimpleChunkLocation.of(block);
        if (!kingdom.isClaimed(chunk)) {
            COMMAND_NEXUS_NOT_CLAIMED.sendError(player);
            return;
        }
        Land land = Land.getLand(chunk);
        if (land != null) {
            // A chunk that already holds a national nexus cannot also take the kingdom nexus.
            if (land.getStructure(structure -> structure.getStyle().getType().isNationalNexus()) != null) {
                COMMAND_NEXUS_ANOTHER_STRUCTURE.sendMessage(player);
                return;
            }
        }

        NexusMoveEvent moveEvent = kingdom.placeOrMoveNexus(loc, kp);
        // If listeners cancel the move, the player stays in placement mode and can try another
        // block.
        if (moveEvent.isCancelled()) return;
        COMMAND_NEXUS_SUCCESS.sendMessage(player, "x", loc.getBlockX(), "y", loc.getBlockY(), "z", loc.getBlockZ());

        // Leaving placement mode on success also stops the preview and action-bar tasks.
        placingPlayers.remove(player);
        particles(loc);
    }

    /**
     * Both calls use loc.add, which changes loc itself. The helix is centred at (x+.5, y, z+.5)
     * and the portal burst at (x+.5, y+.25, z+.5), and the caller's location ends up shifted by
     * the same amount.
     */
    public static void particles(Location loc) {
        XParticle.helix(Kingdoms.get(), 5, 2.0, 0.10, 1, 3, 0.10, 5.0, true, false,
                ParticleDisplay.simple(loc.add(.5, 0, .5), Particle.DRAGON_BREATH).withDirection(new Vector(0, 1, 0)));
        ParticleDisplay.simple(loc.add(0, .25, 0),Particle.PORTAL).withCount(500).withExtra(3).spawn();
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        placingPlayers.remove(event.getPlayer());
    }

    /**
     * At MONITOR priority with ignoreCancelled, only damage that actually went through ends
     * placement mode.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        if (!KingdomsConfig.NEXUS_DISABLE_PLACE_MODE_ON_DAMAGE.getBoolean()) return;
        if (placingPlayers.remove(event.getEntity())) {
            COMMAND_NEXUS_DISABLED_ON_DAMAGE.sendMessage(event.getEntity());
        }
    }

    @EventHandler
    public void onMemberLeave(KingdomLeaveEvent event) {
        placingPlayers.remove(event.getPlayer().getPlayer());
    }

    @EventHandler(ignoreCancelled = true)
    public void onKingdomDisband(KingdomDisbandEvent event) {
        // Only online members can be in the set, so clearing them is enough.
        for (Player player : event.getKingdom().getOnlineMembers()) {
            placingPlayers.remove(player);
        }
    }

    @EventHandler
    public void onChunkChange(LandChangeEvent event) {
        if (!KingdomsConfig.NEXUS_DISABLE_PLACE_MODE_OUT_OF_LAND.getBoolean()) return;
        Player player = event.getPlayer();
        KingdomPlayer kp = event.getKingdomPlayer();
        if (!kp.hasKingdom()) return;
        if (!kp.getKingdom().isClaimed(event.getToChunk())) {
            if (placingPlayers.remove(player)) {
                COMMAND_NEXUS_DISABLED_ON_LAND_CHANGE.sendMessage(player);
                if (KingdomsConfig.NEXUS_ACTIONBAR_ENABLED.getBoolean())
                    COMMAND_NEXUS_DEACTIVATED.sendMessage(player);
            }
        }
    }
}
