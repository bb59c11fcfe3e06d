package org.renvaro.main;

import java.util.Locale;

import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.PermissionDefault;

/**
 * Server permissions of the plug-in. Each node is "kingdoms." followed by the constant's name in
 * lower case with dots for underscores, e.g. COMMAND_SHOW_OTHERS is "kingdoms.command.show.others".
 * Bypass and admin permissions and the command extras default to operators; the others to everyone.
 */
public enum KingdomsPluginPermission {
    CHAT_BYPASS_RANGED(PermissionDefault.OP),
    CHAT_COLORS(PermissionDefault.OP),

    COMMAND_INVENTORY_OTHERS(PermissionDefault.OP),
    COMMAND_NATION_SHOW_ADMIN(PermissionDefault.OP),
    COMMAND_NATION_SHOW_OTHERS(PermissionDefault.TRUE),
    COMMAND_PVP_OTHERS(PermissionDefault.OP),
    COMMAND_SHOW_ADMIN(PermissionDefault.OP),
    COMMAND_SHOW_OTHERS(PermissionDefault.TRUE),
    COMMAND_SHOW_SEE_VANISHED(PermissionDefault.OP),
    COMMAND_SNEAK_OTHERS(PermissionDefault.OP),
    COMMAND_TELEPORT_BYPASS_TIMER(PermissionDefault.OP),
    COMMAND_UPDATES_DOWNLOAD(PermissionDefault.OP),
    COMMAND_UPDATES_FORCE(PermissionDefault.OP),
    COMMAND_VAULT_OTHERS(PermissionDefault.OP),

    CREATIVE_PICKUP(PermissionDefault.OP),
    GUIS_BYPASS_CREATIVE(PermissionDefault.OP),
    INVENTORY_BYPASS(PermissionDefault.OP),

    LAND_BUILD_BREAK(PermissionDefault.OP),
    LAND_BUILD_PLACE(PermissionDefault.OP),
    LAND_INTERACT(PermissionDefault.OP),

    NEXUS_REMOVE(PermissionDefault.OP),
    SEE_OTHERS_HOLOGRAMS(PermissionDefault.OP),

    STRUCTURES_BUILD_BREAK(PermissionDefault.OP),
    STRUCTURES_BUILD_PLACE(PermissionDefault.OP),
    STRUCTURES_INTERACT(PermissionDefault.OP),
    STRUCTURES_WARPPAD_BYPASS_COUNTDOWN(PermissionDefault.OP),

    TURRETS_BUILD_BREAK(PermissionDefault.OP),
    TURRETS_BUILD_PLACE(PermissionDefault.OP),
    TURRETS_INTERACT(PermissionDefault.OP);

    private final String node;
    private final PermissionDefault defaultValue;

    KingdomsPluginPermission(PermissionDefault defaultValue) {
        this.node = "kingdoms." + name().toLowerCase(Locale.ENGLISH).replace('_', '.');
        this.defaultValue = defaultValue;
    }

    public String getNode() {
        return node;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }

    public boolean hasPermission(Permissible permissible) {
        return hasPermission(permissible, true);
    }

    /**
     * A permission that was set (granted or taken) on the permissible always decides. An unset one
     * falls back to the default only when useDefault is true (so operators get OP defaults);
     * otherwise it is missing.
     */
    public boolean hasPermission(Permissible permissible, boolean useDefault) {
        return hasPermission(permissible, node, defaultValue, useDefault);
    }

    public static boolean hasPermission(Permissible permissible, String node, PermissionDefault defaultValue, boolean useDefault) {
        if (permissible == null) return false;
        if (permissible.isPermissionSet(node)) return permissible.hasPermission(node);
        return useDefault && defaultValue.getValue(permissible.isOp());
    }
}
