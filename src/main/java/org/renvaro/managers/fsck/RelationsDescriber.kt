/*
 * Describes two kingdoms and two KingdomRelation values, with the first kingdom as context and the
 * second passed to other, then both ids and both relations as raw values.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.model.relationships.KingdomRelation
import org.renvaro.locale.provider.MessageBuilder

private class RelationsDescriber(
    val kingdom: Kingdom,
    val otherKingdom: Kingdom,
    val firstRelation: KingdomRelation,
    val secondRelation: KingdomRelation
) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(kingdom).other(otherKingdom)
            .raw("kingdom_id", kingdom.id)
            .raw("other_kingdom_id", otherKingdom.id)
            .raw("first_relation", firstRelation)
            .raw("second_relation", secondRelation)
    }
}
