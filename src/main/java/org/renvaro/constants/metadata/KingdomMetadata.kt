package org.renvaro.constants.metadata

import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter

/**
 * An extra value that add-ons or features attach to a stored object, and write with it.
 */
interface KingdomMetadata {
    var value: Any

    fun serialize(`object`: KingdomsObject<*>, context: SerializationContext<SectionCreatableDataSetter>)

    /**
     * False when there is nothing worth writing for this object.
     */
    fun shouldSave(`object`: KingdomsObject<*>): Boolean
}
