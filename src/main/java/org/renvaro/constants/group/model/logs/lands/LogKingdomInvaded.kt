/*
 * Records, in the defending kingdom's log, an invasion it suffered. The fields and storage are
 * inherited from LogKingdomInvade, and this class only adds the provider under the KINGDOM_INVADED
 * namespace.
 */
package org.renvaro.constants.group.model.logs.lands

import org.renvaro.constants.group.model.logs.AuditLog
import org.renvaro.constants.group.model.logs.AuditLogProvider
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider
import org.renvaro.constants.namespace.Namespace
import org.renvaro.managers.invasions.Invasion

/**
 * An invasion of the kingdom that keeps this log, as the defender.
 */
class LogKingdomInvaded : LogKingdomInvade {
    /**
     * The provider's lambda calls this internal constructor to make a blank entry, which
     * deserialize then fills.
     */
    internal constructor() : super()

    constructor(invasion: Invasion) : super(invasion)

    override fun getProvider(): AuditLogProvider = PROVIDER

    companion object {
        @JvmField
        val PROVIDER: AuditLogProvider = StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_INVADED")) { LogKingdomInvaded() }
    }
}
