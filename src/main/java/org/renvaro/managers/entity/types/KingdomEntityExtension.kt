/*
 * Looks up an entity's kingdom wrapper and casts it to the requested type.
 */
package org.renvaro.managers.entity.types

import org.bukkit.entity.Entity
import org.renvaro.managers.entity.KingdomEntityRegistry

inline fun <reified T : KingdomEntity> Entity.asKingdomEntity(): T? {
    // Yields null when the result is not a T.
    return KingdomEntityRegistry.getKingdomEntity(this) as? T
}
