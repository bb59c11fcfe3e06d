package org.renvaro.abstraction

import org.renvaro.constants.land.Land

/**
 * Represents an object that contains a [Land] object
 */
interface LandOperator {

    /**
     * Gets the [Land] instance that's associated with this object.
     * @return the land that is being operated with
     */
    val land: Land?
}
