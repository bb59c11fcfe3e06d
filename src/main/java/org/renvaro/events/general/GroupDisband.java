/*
 * Cancellable group operation that tells why a group is being disbanded, as one of six reasons.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.renvaro.abstraction.GroupOperator;

public interface GroupDisband extends Cancellable, GroupOperator {

    GroupDisband.Reason getReason();

    enum Reason {
        SELF, ADMIN, INACTIVITY, TAXES, INVASION, CUSTOM
    }
}
