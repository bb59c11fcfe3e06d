/*
 * Teleports a player who has a nation to the location stored as that nation's home, the value
 * written by setspawn. When none is stored it sends an error pointing to setspawn instead. Unlike
 * setspawn and unsetspawn, it checks no nation permission.
 */
package org.renvaro.commands.nation.spawn;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Nation;

/**
 * /k nation spawn: teleports to the nation's spawn.
 */
public class CommandNationSpawn extends KingdomsCommand {
    public CommandNationSpawn(KingdomsParentCommand parent) {
        super("spawn", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertHasNation()) return;
        Player player = context.senderAsPlayer();
        Nation nation = context.getKingdom().getNation();

        Location home = nation.getHome();
        // A null home means no spawn was ever set or unsetspawn cleared it by storing null.
        if (home == null) {
            context.sendError(lang("not-set", "&cYour nation has no spawn&8. &7Set one with &e/k nation setspawn"));
            return;
        }
        player.teleport(home);
        context.sendMessage(lang("success", "&2Teleported to the spawn of &6%nation%&8."), "nation", nation.getName());
    }
}
