package org.renvaro.abstraction

import org.renvaro.constants.land.abstraction.KingdomItem

/**
 * Represents an object that has a [kingdom item][KingdomItem]
 */
interface KingdomItemOperator {

    /**
     * Gets the [kingdom item][KingdomItem] associated with this object
     * @return the kingdom item that is being operated on
     */
    fun getKingdomItem(): KingdomItem<*>?

}
