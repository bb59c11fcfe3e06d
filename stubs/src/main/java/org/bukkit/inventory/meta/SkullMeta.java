// Stands in for the game server API's org.bukkit.inventory.meta.SkullMeta.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/** The meta of a player head: whose skin it shows. */
public interface SkullMeta extends ItemMeta {
    boolean hasOwner();

    /** The owner's name, or null. */
    @Deprecated
    String getOwner();

    @Deprecated
    boolean setOwner(String owner);

    OfflinePlayer getOwningPlayer();

    boolean setOwningPlayer(OfflinePlayer owner);

    @Override
    SkullMeta clone();
}
