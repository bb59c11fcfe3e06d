package org.renvaro.commands.general.home;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.LocationUtils;

/**
 * Setting the home (the spawn of a nation) of a kingdom or nation.
 */
public final class CommandSetHome {
    private CommandSetHome() {
    }

    /**
     * Sets the group's home at the location on behalf of the player and tells the group's online
     * members, unless a listener cancelled the change.
     */
    public static void setHome(Group group, Location location, KingdomPlayer by) {
        Object event = group.setHome(location, by);
        if (event instanceof Cancellable && ((Cancellable) event).isCancelled()) return;

        Player player = by == null ? null : by.getPlayer();
        MessageBuilder edits = new MessageBuilder().withContext(group)
                .raws("group", group.getName(), "player", player == null ? "" : player.getName());
        LocationUtils.getLocationEdits(edits, SimpleLocation.of(location), "");
        for (Player member : group.getOnlineMembers()) {
            KingdomsCommand.entry("&6%player% &2set the home of &6%group% &2at &6%x%&8, &6%y%&8, &6%z%&8.",
                    "commands", "sethome", "success").sendMessage(member, edits);
        }
    }
}
