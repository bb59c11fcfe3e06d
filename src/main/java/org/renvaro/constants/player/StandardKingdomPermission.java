package org.renvaro.constants.player;

import org.bukkit.entity.Player;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.string.StringUtils;

/**
 * The plug-in's own rank permissions.
 */
public enum StandardKingdomPermission implements KingdomPermission {
    /** Send announcements to every member. */
    BROADCAST,
    /** Build anywhere in the kingdom's lands. */
    BUILD,
    /** Build in the lands the player claimed. */
    BUILD_OWNED,
    CLAIM,
    /** Edit rank names, symbols, colours and permissions. */
    EDIT_RANKS,
    INTERACT,
    INVADE,
    INVITE,
    /** See other members' inventories. */
    INVSEE,
    JAIL,
    KICK,
    LORE,
    /** Promote and demote members. */
    MANAGE_RANKS,
    /** Manage the kingdom's nation. */
    NATION,
    NEXUS,
    NEXUS_BUILD,
    NEXUS_CHEST,
    RELATION_ATTRIBUTES,
    SETTINGS,
    STRUCTURES,
    TURRETS,
    UPGRADE,
    USE,
    VIEW_LOGS,
    WITHDRAW;

    private final Namespace namespace = Namespace.kingdoms(name());

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    public KingdomsLang getDeniedMessage() {
        return KingdomsLang.COMMANDS_INSUFFICIENT_KINGDOM_PERMISSION;
    }

    /**
     * Sends the denied message with the permission's name as the "permission" placeholder.
     */
    public void sendDeniedMessage(Player player) {
        getDeniedMessage().sendError(player, "permission", StringUtils.configOption(this));
    }
}
