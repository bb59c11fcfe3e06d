/*
 * Lets a type that exposes a possibly null kingdom satisfy the generic group accessor by returning
 * that kingdom as its group.
 */
package org.renvaro.abstraction;

import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.jetbrains.annotations.Nullable;

public interface KingdomOperator extends GroupOperator {
    @Nullable Kingdom getKingdom();

    @Override
    default @Nullable Group getGroup() {
        return getKingdom();
    }
}
