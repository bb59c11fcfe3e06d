package org.renvaro.abstraction

import org.renvaro.managers.invasions.Invasion

/**
 * Represents an object that holds the current [Invasion]
 */
interface InvasionOperator {

    /**
     * Gets the invasion associated with this object
     * @return that invasion that is being operated on
     */
    val invasion: Invasion?

}
