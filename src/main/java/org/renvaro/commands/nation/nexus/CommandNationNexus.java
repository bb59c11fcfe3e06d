/*
 * Runs a two-step placement of the national nexus. The command puts the player into a static set
 * that this command and its listener share. While the player is in that set, each click is checked
 * against the block, the land and the nation, and then the nation is asked to place or move its
 * nexus. The mode ends on a second run of the command, on a successful placement, on quit, or when
 * the player's nation is gone at click time. The block helpers of the kingdom nexus command are
 * reused for the click.
 */
package org.renvaro.commands.nation.nexus;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.nexus.CommandNexus;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.lands.NexusMoveEvent;
import org.renvaro.managers.land.LandProtectionManager;
import org.renvaro.utils.LocationUtils;

import static org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK;

/**
 * /k nation nexus: placement mode for the national nexus, the nation's counterpart of /k nexus.
 * The clicked block, on land of a kingdom of the nation, gets the national nexus. Running the
 * command again or leaving the server ends the mode. Needs the nation's STRUCTURES permission.
 */
public class CommandNationNexus extends KingdomsCommand implements Listener {
    /**
     * Players currently in national nexus placement mode, keyed by the Player object.
     */
    private static final Set<Player> placingPlayers = new HashSet<>();

    public CommandNationNexus(KingdomsParentCommand parent) {
        super("nexus", parent);
        playersOnly = true;
    }

    public static boolean isSettingNexus(Player player) {
        return placingPlayers.contains(player);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertHasNation()) return;
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();

        // remove doubles as the toggle. A player already placing leaves the mode here and no other
        // check runs.
        if (placingPlayers.remove(player)) {
            context.sendMessage(lang("disabled", "&cNational nexus placement mode disabled."));
            return;
        }
        // Starting is refused while the same player is placing the kingdom nexus.
        if (CommandNexus.isSettingNexus(player)) {
            context.sendError(lang("setting-kingdom", "&cYou are placing your kingdom's nexus&8. &7Run &e/k nexus &7to stop first."));
            return;
        }
        if (!kp.hasNationPermission(StandardKingdomPermission.STRUCTURES)) {
            StandardKingdomPermission.STRUCTURES.sendDeniedMessage(player);
            return;
        }

        placingPlayers.add(player);
        // The player is added before the preview starts, so the supplier given to it reads true
        // from its first call until the player leaves the set.
        CommandNexus.preview(player, kp.getKingdom(), true, () -> placingPlayers.contains(player));
        context.sendMessage(lang("enabled", "&2Click a block on your nation's land to place the national nexus there&8. &7Run &e/k nation nexus &7again to cancel."));
    }

    @EventHandler
    public void onNexusPlace(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // Off-hand events are skipped so that a click fired for both hands is handled once. Clicks
        // with no block are ignored.
        if (block == null || event.getHand() == EquipmentSlot.OFF_HAND) return;
        Player player = event.getPlayer();
        if (!placingPlayers.contains(player)) return;
        // Cancelling happens before any check, so the click's normal effect is suppressed even
        // when placement later fails.
        event.setCancelled(true);

        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        Kingdom kingdom = kp.getKingdom();
        Nation nation = kingdom == null ? null : kingdom.getNation();
        // A player who lost their kingdom or nation while in the mode is taken out of it without a
        // message.
        if (nation == null) {
            placingPlayers.remove(player);
            return;
        }
        // Clicking the block that already holds the national nexus is refused before the build
        // limit or land checks.
        if (SimpleLocation.of(block).equals(nation.getNexus())) {
            lang("already-there", "&cThe national nexus is already there.").sendError(player);
            return;
        }
        if (LocationUtils.exceedsBuildLimit(event)) {
            KingdomsConfig.errorSound(player);
            return;
        }

        // The click type picks which config flag becomes the replace value passed to both block
        // helpers.
        boolean replace = event.getAction() == RIGHT_CLICK_BLOCK ?
                KingdomsConfig.NEXUS_REPLACE_RIGHT_CLICK.getBoolean() : KingdomsConfig.NEXUS_REPLACE_LEFT_CLICK.getBoolean();
        // A true result from handleBlock ends the handling of this click.
        if (CommandNexus.handleBlock(event, replace)) return;
        // The helper may return a block other than the one clicked, based on the face and the
        // replace flag. Null means there is no usable spot, and the error sound plays.
        block = CommandNexus.predicateNexusBlock(player, block, event.getBlockFace(), replace, true);
        if (block == null) {
            KingdomsConfig.errorSound(player);
            return;
        }

        Location location = block.getLocation();
        // The check uses the final block's location, not the clicked one.
        if (LandProtectionManager.isKingdomItem(SimpleLocation.of(location))) {
            lang("another-item", "&cThere is another kingdom item there.").sendError(player);
            return;
        }
        Land land = Land.getLand(SimpleChunkLocation.of(block));
        Kingdom owner = land == null || !land.isClaimed() ? null : land.getKingdom();
        // Example: unclaimed land, or land owned by a kingdom whose nation id differs from this
        // nation's, is refused. Only land of a member kingdom passes.
        if (owner == null || !nation.getId().equals(owner.getNationId())) {
            lang("not-claimed", "&cThe national nexus can only be placed on land of your nation's kingdoms.").sendError(player);
            return;
        }
        // A kingdom nexus in the chunk leaves no room for the national one.
        if (land.getStructure(structure -> structure.getStyle().getType().isNexus()
                && !structure.getStyle().getType().isNationalNexus()) != null) {
            lang("another-structure", "&cA kingdom nexus is already in this land.").sendError(player);
            return;
        }

        // The player leaves placement mode only when the move event is not cancelled, so after a
        // cancel they stay in the mode and can click again.
        NexusMoveEvent moveEvent = nation.placeOrMoveNexus(location, kp);
        if (moveEvent.isCancelled()) return;
        placingPlayers.remove(player);
        lang("success", "&2The national nexus was placed at &6%x%&8, &6%y%&8, &6%z%&8.").sendMessage(player,
                new org.renvaro.locale.provider.MessageBuilder().raws("x", location.getBlockX(), "y", location.getBlockY(), "z", location.getBlockZ()));
        CommandNexus.particles(location.clone());
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        // Quitting always removes the player, so the static set does not keep Player objects of
        // players who logged out.
        placingPlayers.remove(event.getPlayer());
    }
}
