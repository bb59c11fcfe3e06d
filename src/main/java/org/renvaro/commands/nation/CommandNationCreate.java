/*
 * Creates a nation led by the sender's kingdom. Only a king may do this, and only while the
 * kingdom is not in a nation. Non-admins must pass the name check and, when the economy is
 * available and a positive cost is set, a confirmation step before they are charged. After
 * creation the kingdom may get a newbie shield, the creation is announced or confirmed, a sound
 * plays, and depending on config the nation home and nexus are placed at the player's position.
 */
package org.renvaro.commands.nation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.home.CommandSetHome;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.cooldown.Cooldown;
import org.renvaro.utils.string.StringUtils;

public class CommandNationCreate extends KingdomsCommand {
    /**
     * Keyed by entity id and static, so pending confirmations are shared across every execution of
     * this command.
     */
    private static final Cooldown<Integer> confirmCooldown = new Cooldown<>();

    public CommandNationCreate(KingdomsParentCommand parent) {
        super("create", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;
        if (context.assertHasKingdom()) return;

        Player player;
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player = context.senderAsPlayer());
        // This rank check runs only after assertHasKingdom has confirmed the sender belongs to a
        // kingdom.
        if (!kingdomPlayer.getRank().isKing()) {
            context.fail(KingdomsLang.COMMAND_NATION_CREATE_KING_ONLY);
            return;
        }
        Kingdom kingdom = kingdomPlayer.getKingdom();
        if (kingdom.hasNation()) {
            KingdomsLang.COMMAND_NATION_CREATE_ALREADY_IN_NATION.sendMessage(player);
            return;
        }

        String nationName = context.arg(0);
        // When assertArgs(2) holds, the name is rebuilt from all arguments, joined with spaces if
        // NATION_NAME_ALLOW_SPACES is set and with nothing otherwise, so "Iron Crown" would become
        // "IronCrown"; otherwise the first argument is used as it is.
        if (context.assertArgs(2)) {
            nationName = StringUtils.buildArguments(context.args, KingdomsConfig.NATION_NAME_ALLOW_SPACES.getBoolean() ? " " : "");
        }

        double cost;
        // Admins skip both the name check and the cost.
        if (!kingdomPlayer.isAdmin()) {
            if (!CommandNationRename.checkName(nationName, player)) {
                return;
            }
            // cost is assigned only when the bank service is available, and a charge applies only
            // when that cost is above zero.
            if (ServiceHandler.bankServiceAvailable() && (cost = KingdomsConfig.ECONOMY_COSTS_CREATE_NATION.getDouble()) > 0) {
                if (!ServiceVault.hasMoney(player, cost)) {
                    KingdomsLang.COMMAND_NATION_CREATE_COST.sendMessage(player, "cost", cost);
                    return;
                } else if (!confirmCooldown.add(player.getEntityId(), KingdomsConfig.ECONOMY_CREATE_CONFIRMATION.getTimeMillis())) {
                    KingdomsLang.COMMAND_CREATE_CONFIRMATION.sendMessage(player, "cost", cost);
                    return;
                }
                ServiceVault.withdraw(player, cost);
            }
        }

        // The nation is created only after every check and any payment have passed.
        Nation nation = new Nation(kingdom, nationName);
        long newbie = KingdomsConfig.CREATION_NATIONS_NEWBIE_PROTECTION.getTimeMillis(TimeUnit.HOURS);
        // A configured value of zero or less skips the shield.
        if (newbie > 0) kingdom.activateShield(newbie);

        // Either every online player sees the announcement or only the creator gets a success
        // message, never both.
        if (KingdomsConfig.ANNOUNCEMENTS_CREATE_NATION.getBoolean()) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                KingdomsLang.COMMAND_NATION_CREATE_ANNOUNCE.sendMessage(online, player, "nation", nationName);
            }
        } else KingdomsLang.COMMAND_NATION_CREATE_SUCCESS.sendMessage(player, "nation", nationName);
        XSound.play(player, KingdomsConfig.CREATION_NATIONS_SOUND.getString());

        // The claim status of the player's chunk is computed once and used by both the home
        // placement and the nexus placement.
        final boolean isClaimed = kingdom.isClaimed(SimpleChunkLocation.of(player.getLocation()));
        if (KingdomsConfig.HOME_SET_ON_CREATE.getBoolean()) {
            Location loc = player.getLocation().clone().add(0, 1, 0); // Increase it a bit
            // When homes must be on claimed land, an unclaimed position skips setting the home
            // without telling the player.
            if (KingdomsConfig.HOME_CLAIMED.getBoolean()) {
                if (isClaimed) CommandSetHome.setHome(nation, loc, kingdomPlayer);
            } else CommandSetHome.setHome(nation, loc, kingdomPlayer);
        }
        // The nexus needs this kingdom's claim on the current chunk, a land with no structures (a
        // null land counts as empty), and a position within the build limit.
        if (KingdomsConfig.NEXUS_PLACE_ON_CREATE.getBoolean() && isClaimed) {
            Land land = Land.getLand(player.getLocation());
            if ((land == null || land.getStructures().isEmpty()) && !LocationUtils.exceedsBuildLimit(player.getLocation())) {
                nation.placeOrMoveNexus(player.getLocation(), kingdomPlayer);
            }
        }
        // Clears the pending payment confirmation
        confirmCooldown.stop(player.getEntityId());
    }

    @Override
    public @NonNull
    List<String> tabComplete(@NonNull CommandSender sender, @NonNull String[] args) {
        // Only the first position gets a name placeholder; later ones get an empty list.
        if (args.length == 1) return Collections.singletonList("<name>");
        return new ArrayList<>();
    }
}
