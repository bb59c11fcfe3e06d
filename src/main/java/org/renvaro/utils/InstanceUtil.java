/*
 * Resolves a player, nation or kingdom from a loosely typed owner object, returning null for any
 * type it does not recognise.
 */
package org.renvaro.utils;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;

public final class InstanceUtil {
    public static Player getPlayerFrom(Object owner) {
        // Player is tested before OfflinePlayer because Player is a subtype; an offline player who
        // is not online yields null from getPlayer.
        if (owner instanceof Player) return (Player) owner;
        else if (owner instanceof OfflinePlayer) return ((OfflinePlayer) owner).getPlayer();
        else if (owner instanceof KingdomPlayer) return ((KingdomPlayer) owner).getPlayer();
        return null;
    }

    public static Nation getNationFrom(Object owner) {
        if (owner instanceof Nation) return (Nation) owner;
        else if (owner instanceof Kingdom) return ((Kingdom) owner).getNation();
        else if (owner instanceof KingdomPlayer) return getNationFrom(((KingdomPlayer) owner).getKingdom());
        else if (owner instanceof OfflinePlayer) return getNationFrom(KingdomPlayer.getKingdomPlayer((OfflinePlayer) owner));
        return null;
    }

    public static Kingdom getKingdomFrom(Object owner) {
        // Same chain as getNationFrom, stopping at the kingdom.
        if (owner instanceof Kingdom) return (Kingdom) owner;
        else if (owner instanceof KingdomPlayer) return getKingdomFrom(((KingdomPlayer) owner).getKingdom());
        else if (owner instanceof OfflinePlayer) return getKingdomFrom(KingdomPlayer.getKingdomPlayer((OfflinePlayer) owner));
        return null;
    }
}
