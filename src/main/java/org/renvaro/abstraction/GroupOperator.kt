package org.renvaro.abstraction

import org.renvaro.constants.group.Group

/**
 * Represents an object that has a [group][Group]
 */
interface GroupOperator {

    /**
     * Gets the group associated with this object
     * @return that group that is being operated on
     */
    fun getGroup(): Group?

}
