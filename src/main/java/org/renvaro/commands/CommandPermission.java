package org.renvaro.commands;

import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.PermissionDefault;
import org.renvaro.main.KingdomsPluginPermission;

/**
 * The server permission of one command: "kingdoms.command." followed by its path, e.g.
 * "kingdoms.command.nation.promote".
 */
public final class CommandPermission {
    private final String node;
    private final PermissionDefault defaultValue;

    CommandPermission(String node, PermissionDefault defaultValue) {
        this.node = node;
        this.defaultValue = defaultValue;
    }

    public String getNode() {
        return node;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }

    /**
     * A permission set on the permissible decides; an unset one uses the command's default when
     * useDefault is true.
     */
    public boolean isAuthorized(Permissible permissible, boolean useDefault) {
        return KingdomsPluginPermission.hasPermission(permissible, node, defaultValue, useDefault);
    }
}
