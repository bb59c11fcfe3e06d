package org.renvaro.abstraction

import org.renvaro.constants.player.KingdomPlayer

/**
 * Represents an object that contains the [KingdomPlayer] object
 */
interface PlayerOperator {

    /**
     * @return the player that is being operated with
     */
    fun getPlayer(): KingdomPlayer?

}
