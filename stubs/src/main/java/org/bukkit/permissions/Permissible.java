// Stands in for org.bukkit.permissions.Permissible (with ServerOperator's isOp/setOp): something that holds permissions.
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String name);

    boolean isPermissionSet(String name);

    boolean isOp();

    void setOp(boolean op);
}
