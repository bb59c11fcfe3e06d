/*
 * Adapts a nation accessor to the generic group accessor, so getGroup returns whatever getNation
 * returns.
 */
package org.renvaro.abstraction;

import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Nation;
import org.jetbrains.annotations.Nullable;

public interface NationOperator extends GroupOperator {
    Nation getNation();

    @Override
    default @Nullable Group getGroup() {
        return getNation();
    }
}
