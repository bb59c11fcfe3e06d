/*
 * Stores a kingdom's pending join requests as a mutable set of player UUIDs and exposes that set
 * as the metadata value. When serialized, each UUID goes through setCollection to writeRequest,
 * and shouldSave stops an empty set from being written at all.
 */
package org.renvaro.managers.inviterequests

import java.util.UUID

import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.metadata.KingdomMetadata
import org.renvaro.constants.metadata.KingdomsObject
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter

class PlayerJoinRequestsMeta(var requests: MutableSet<UUID>) : KingdomMetadata {

    override var value: Any
        get() = requests
        set(value) {
            requests = value as MutableSet<UUID>
        }

    override fun serialize(`object`: KingdomsObject<*>, context: SerializationContext<SectionCreatableDataSetter>) {
        context.dataProvider.setCollection(requests, ::writeRequest)
    }

    override fun shouldSave(`object`: KingdomsObject<*>): Boolean {
        return requests.isNotEmpty()
    }

    private fun writeRequest(setter: SectionCreatableDataSetter, uuid: UUID) {
        setter.setUUID(uuid)
    }

}
