/*
 * Decides whether a player may place or break a block in a chunk and returns the denial message,
 * or null when the action is allowed. processIssue checks, in order: admin status, plugin
 * permission, invasion, a Regulator structure, kingdom permissions and relations, and then the
 * claimed-only rules with an optional radius and charges. A charge is only queued while checking
 * and is taken later, when finalizeProcess runs.
 */
package org.renvaro.managers.land

import java.util.ArrayList

import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import org.renvaro.abstraction.KingdomsProcessor
import org.renvaro.config.KingdomsConfig
import org.renvaro.config.KingdomsConfig.Claims
import org.renvaro.config.KingdomsConfig.Invasions
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.land.structures.objects.Regulator
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.StandardKingdomPermission
import kotlin.jvm.JvmStatic
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.messenger.Messenger
import org.renvaro.main.KingdomsPluginPermission
import org.renvaro.services.ServiceVault
import org.renvaro.services.managers.ServiceHandler
import org.renvaro.utils.string.StringUtils

class BuildingProcessor(
    private val player: OfflinePlayer,
    private val kingdomPlayer: KingdomPlayer,
    private val chunk: SimpleChunkLocation,
    private val placing: Boolean
) : KingdomsProcessor() {

    /**
     * Withdrawals queued by chargeBuilding, so that checking alone never spends resource points or
     * money.
     */
    private val deferredCharges: MutableList<Runnable> = ArrayList()
    /**
     * Set by processAll; it is the only case in which processIssue runs basicChecks itself.
     */
    private var forceProcess = false;

    companion object {
        @JvmStatic
        fun basicChecks(player: OfflinePlayer?): Boolean {
            if (LandProtectionManager.DISABLED) return false
            if (player is Player && KingdomsConfig.DISABLED_WORLDS.isInDisabledWorld(player)) return false
            return true
        }
    }

    fun processAll(): BuildingProcessor {
        forceProcess = true
        return this
    }

    /**
     * Builds a fresh processor from the same inputs and carries over forceProcess, but not any
     * queued charges.
     */
    override fun recompile(): BuildingProcessor {
        val processor = BuildingProcessor(player, kingdomPlayer, chunk, placing)
        if (forceProcess) processor.processAll()
        return processor
    }

    override fun process(): BuildingProcessor {
        super.process()
        return this
    }

    override fun finalizeProcess() {
        deferredCharges.forEach { it.run() }
    }

    override fun processIssue(): Messenger? {
        // When basicChecks fails, protection does not apply here, so no issue is reported and the
        // action is allowed.
        if (forceProcess && !basicChecks(player)) return null

        if (kingdomPlayer.isAdmin()) return null
        if (player is Player && (if (placing) KingdomsPluginPermission.LAND_BUILD_PLACE else KingdomsPluginPermission.LAND_BUILD_BREAK).hasPermission(player)
        ) return null
        // An invading player may build in chunks affected by their invasion only while the config
        // allows invasion building.
        if (Invasions.ALLOW_BUILDING.manager.getBoolean() && kingdomPlayer.isInvading) {
            val invasion = kingdomPlayer.invasion!!
            if (invasion.isAffected(chunk)) return null
        }

        val land = chunk.land
        if (land != null && land.isClaimed) {
            // Regulator supremacy
            val structure = land.getStructure(Regulator::class.java)
            if (structure != null) {
                val allowed = structure.hasAttribute(player, Regulator.Attribute.BUILD)
                if (allowed != null) {
                    return if (allowed) null else if (placing) KingdomsLang.OTHER_KINGDOMS_PLACE else KingdomsLang.OTHER_KINGDOMS_BREAK
                }
            }

            val kingdom = kingdomPlayer.kingdom
            if (kingdom != null) {
                val permission = if (land.isNexusLand) StandardKingdomPermission.NEXUS_BUILD else StandardKingdomPermission.BUILD
                // Nexus land needs NEXUS_BUILD rather than BUILD; without either, BUILD_OWNED
                // still allows land that this player claimed personally.
                val messenger = if (kingdomPlayer.hasPermission(permission)) null
                else if (kingdomPlayer.hasPermission(StandardKingdomPermission.BUILD_OWNED)) if (land.claimedBy == kingdomPlayer.id) null else KingdomsLang.LANDS_BUILD_OWN_ONLY
                else {
                    `var`("permission", StringUtils.configOption(permission))
                    permission.getDeniedMessage()
                }
                if (messenger != null) return messenger
            }


            // Reached when the player has no kingdom or passed the permission check; a null
            // kingdom is passed through to the relation check as is.
            return if (!StandardRelationAttribute.BUILD.hasAttribute(kingdom, land.kingdom)) {
                if (placing) KingdomsLang.OTHER_KINGDOMS_PLACE else KingdomsLang.OTHER_KINGDOMS_BREAK
            } else null
        } else {
            // Unclaimed or missing land is checked against the claimed-only rules first, then
            // against nation zones.
            val messenger = buildInClaimedOnly()
            if (messenger != null) return messenger
            val group = LandProtectionManager.disallowedNationZone(kingdomPlayer, chunk)
            if (group != null) {
                `var`("nation", group.name)
                return if (placing) KingdomsLang.LANDS_NATION_ZONE_PLACE else KingdomsLang.LANDS_NATION_ZONE_BREAK
            }
        }
        return null
    }

    /**
     * Returns null when the claimed-only option for this action is off; otherwise it applies the
     * radius and charge rules below.
     */
    fun buildInClaimedOnly(): Messenger? {
        val claims =
            if (placing) Claims.BUILD_IN_CLAIMED_ONLY_PLACE else Claims.BUILD_IN_CLAIMED_ONLY_BREAK
        if (!claims.manager.getBoolean()) return null

        val chargesEnabled = Claims.BUILD_IN_CLAIMED_ONLY_CHARGES_ENABLED.manager.getBoolean()
        val radius = Claims.BUILD_IN_CLAIMED_ONLY_UNCLAIMED_BUILD_RADIUS.manager.getInt().also {
            `var`("radius", it)
        }
        // With no charges and no radius, building outside claims is always refused.
        if (!chargesEnabled && radius <= 0) {
            return if (placing) KingdomsLang.IN_CLAIM_ONLY_PLACING_GENERAL else KingdomsLang.IN_CLAIM_ONLY_BREAKING_GENERAL
        }

        val kingdom = kingdomPlayer.kingdom
        // A positive radius needs a kingdom; a kingdomless player gets the general refusal instead
        // of a radius check.
        val inRadius = if (radius <= 0) false else {
            if (kingdom == null) {
                return if (placing) KingdomsLang.IN_CLAIM_ONLY_PLACING_GENERAL else KingdomsLang.IN_CLAIM_ONLY_BREAKING_GENERAL
            }
            // The lambda yields true for a chunk claimed by the player's kingdom and null
            // otherwise, and == true makes a null search result count as out of radius.
            chunk.findFromSurroundingChunks(radius, false) {
                if (kingdom.isClaimed(it)) true else null
            } == true
        }

        if (!chargesEnabled) {
            return if (inRadius) null else if (placing) KingdomsLang.IN_CLAIM_ONLY_PLACING_RADIUS else KingdomsLang.IN_CLAIM_ONLY_BREAKING_RADIUS
        }

        val inRange = Claims.BUILD_IN_CLAIMED_ONLY_CHARGES_IN_RANGE.manager.getBoolean()
        // The action is charged when inRange matches inRadius. For example, with inRange true the
        // player pays inside the radius and is refused outside it, and with inRange false the
        // player pays outside the radius and builds free inside it.
        return if (inRange == inRadius) chargeBuilding(kingdom) else if (inRadius) null else if (placing) KingdomsLang.IN_CLAIM_ONLY_PLACING_RADIUS else KingdomsLang.IN_CLAIM_ONLY_BREAKING_RADIUS
    }

    /**
     * Checks that the player can afford the configured cost and queues the withdrawal, returning
     * the charges message when they cannot.
     */
    fun chargeBuilding(kingdom: Kingdom?): Messenger? {
        val resourcePointsOption =
            if (placing) Claims.BUILD_IN_CLAIMED_ONLY_CHARGES_PLACING_RESOURCE_POINTS else Claims.BUILD_IN_CLAIMED_ONLY_CHARGES_BREAKING_RESOURCE_POINTS
        val moneyOption = if (placing) Claims.BUILD_IN_CLAIMED_ONLY_CHARGES_PLACING_MONEY else Claims.BUILD_IN_CLAIMED_ONLY_CHARGES_BREAKING_MONEY
        val resourcePoints = resourcePointsOption.manager.getLong()
        val money = moneyOption.manager.getDouble()

        `var`("money", StringUtils.toFancyNumber(money))
        `var`("rp", StringUtils.toFancyNumber(resourcePoints.toDouble()))

        // Positive resource points cannot be taken from a player without a kingdom.
        if (resourcePoints > 0 && kingdom == null) return chargesMessage()
        if (resourcePoints != 0L && kingdom != null && !kingdom.hasResourcePoints(resourcePoints)) return chargesMessage()
        // Money is only checked, and later withdrawn, while a bank service is available; otherwise
        // the money cost is ignored.
        if (money != 0.0 && ServiceHandler.bankServiceAvailable() && !ServiceVault.hasMoney(player, money)) return chargesMessage()

        deferredCharges.add(Runnable { withdrawCharges(resourcePoints, kingdom, money) })
        return null
    }

    private fun chargesMessage() = if (placing) KingdomsLang.IN_CLAIM_ONLY_PLACING_CHARGES else KingdomsLang.IN_CLAIM_ONLY_BREAKING_CHARGES

    /**
     * Resource points are removed by adding their negative, so a cost of 5 adds -5.
     */
    private fun withdrawCharges(resourcePoints: Long, kingdom: Kingdom?, money: Double) {
        if (resourcePoints != 0L) {
            kingdom!!.addResourcePoints(-resourcePoints)
        }
        if (money != 0.0 && ServiceHandler.bankServiceAvailable()) {
            ServiceVault.withdraw(player, money)
        }
    }
}
