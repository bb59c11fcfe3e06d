/*
 * Admin debugging subcommand that deletes invisible armor stands around the player and reports how
 * many were removed; the first argument is read as a double for the search distance.
 */
package org.renvaro.commands.admin.debugging;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;

/*
 * Removes invisible armor stands (leftover holograms) within a radius of the player.
 */
public class CommandAdminHologram extends KingdomsCommand {

    public CommandAdminHologram(KingdomsParentCommand parent) {
        super("hologram", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;

        // A null result ends the command before any entity is touched.
        Double radius = context.getDouble(0);
        if (radius == null) return;

        Player player = context.senderAsPlayer();
        int removed = 0;
        // getNearbyEntities searches a box, not a sphere: a radius of 5 reaches 5 blocks each way
        // on every axis, a 10×10×10 cube around the player.
        for (Entity entity : player.getNearbyEntities(radius, radius, radius)) {
            // The type check comes first so the ArmorStand cast cannot fail; visible stands are
            // kept.
            if (entity.getType() == EntityType.ARMOR_STAND && !((ArmorStand) entity).isVisible()) {
                entity.remove();
                removed++;
            }
        }

        KingdomsLang.COMMAND_ADMIN_HOLOGRAM_REMOVED.sendMessage(player, "removed", removed);
    }

    @NonNull
    @Override
    public List<String> tabComplete(@NonNull CommandSender sender, @NonNull String[] args) {
        // Only the first argument gets a placeholder hint.
        if (args.length == 1) {
            return Collections.singletonList("<radius>");
        }

        return emptyTab();
    }
}
