/*
 * Clears a nation's spawn. It requires a nation and the nation SETTINGS permission, and refuses
 * when no home is stored. It then sets the home to null through setHome and, unless the returned
 * event was cancelled, tells each online nation member who removed it.
 */
package org.renvaro.commands.nation.spawn;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;

/**
 * /k nation unsetspawn: removes the nation's spawn. Needs the nation's SETTINGS permission.
 */
public class CommandNationUnsetspawn extends KingdomsCommand {
    public CommandNationUnsetspawn(KingdomsParentCommand parent) {
        super("unsetspawn", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertHasNation()) return;
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();
        Nation nation = kp.getKingdom().getNation();

        if (!kp.hasNationPermission(StandardKingdomPermission.SETTINGS)) {
            StandardKingdomPermission.SETTINGS.sendDeniedMessage(player);
            return;
        }
        // Checked before setHome so that an unset spawn gives its own error instead of firing a
        // removal.
        if (nation.getHome() == null) {
            context.sendError(lang("not-set", "&cYour nation has no spawn."));
            return;
        }
        // setHome hands back an event object. The command stops silently only when that object is
        // Cancellable and was cancelled, so any other result goes on to the messages.
        Object event = nation.setHome(null, kp);
        if (event instanceof Cancellable && ((Cancellable) event).isCancelled()) return;

        context.var("nation", nation.getName());
        // The loop covers the nation's online members, so the sender gets the message too when
        // counted among them.
        for (Player member : nation.getOnlineMembers()) {
            context.sendMessage(member, lang("success", "&6%player% &2removed the spawn of your nation."), "player", player.getName());
        }
    }
}
