/*
 * Decides whether a player's interaction with a block may go ahead, and returns a message when it
 * is refused or null when nothing blocks it. processIssue handles only right-clicks on blocks,
 * clicks on dragon eggs and physical triggers. It routes them through structure and turret item
 * placement, structure and turret interaction, nation-zone limits, entity-placing items,
 * protection signs and then others, which applies the kingdom relation and rank checks. A
 * successful building check for an entity-placing item is not completed at once; it is queued in
 * pendingActions and runs only when finalizeProcess is called.
 */
package org.renvaro.managers.land

import java.util.ArrayList
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.event.Event
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.EquipmentSlot
import org.renvaro.abstraction.KingdomsProcessor
import org.renvaro.config.KingdomsConfig
import org.renvaro.config.KingdomsConfig.ProtectionSigns
import org.renvaro.config.KingdomsConfig.Ranks
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute
import org.renvaro.constants.land.Land
import org.renvaro.constants.land.ProtectionSign
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.constants.land.structures.objects.Regulator
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.StandardKingdomPermission
import org.renvaro.libs.xseries.XBlock
import org.renvaro.libs.xseries.XMaterial
import org.renvaro.libs.xseries.XTag
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.messenger.Messenger
import org.renvaro.main.KLogger
import org.renvaro.main.Kingdoms
import org.renvaro.main.KingdomsPluginPermission
import org.renvaro.managers.protectionsign.ProtectionSignManager
import org.renvaro.managers.structures.StructureManager
import org.renvaro.managers.turrets.TurretManager
import org.renvaro.utils.LocationUtils
import org.renvaro.utils.debugging.KingdomsDebug
import org.renvaro.utils.nbt.ItemNBT
import org.renvaro.utils.nbt.NBTType
import org.renvaro.utils.string.StringUtils

class InteractProcessor(private val event: PlayerInteractEvent) : KingdomsProcessor() {

    /**
     * Receives an entry only when an entity-placing item passes its BuildingProcessor check;
     * entries run in the order they were added.
     */
    private val pendingActions = ArrayList<Runnable>()

    override fun finalizeProcess() {
        pendingActions.forEach(Runnable::run)
    }

    /**
     * The new instance shares the event but starts with an empty pendingActions list, so queued
     * building work is not carried over.
     */
    override fun recompile(): InteractProcessor =
        InteractProcessor(event)

    override fun process(): InteractProcessor {
        super.process()
        return this
    }

    override fun processIssue(): Messenger? {
        val block = event.clickedBlock

        // True for a right-click on a block, or for any action on a dragon egg, so a left-click on
        // an egg is also checked.
        val clicked = event.action == Action.RIGHT_CLICK_BLOCK || block?.type == Material.DRAGON_EGG
        // Every other action, such as clicks on air or left-clicks on ordinary blocks, is let
        // through without checks; PHYSICAL continues with clicked set to false.
        if (!clicked && event.action != Action.PHYSICAL) return null

        val player = event.player

        if (Kingdoms.isStrict()) {
            if (XBlock.isAir(block!!.type)) {
                KLogger.debug(KingdomsDebug.HACK) { describeHackedClick(this@InteractProcessor, block) }
                return null
            }
        }

        // Throws a NullPointerException here if the event has no clicked block.
        block!!

        val land = Land.getLand(block)
        val item = event.item
        val disabled = KingdomsConfig.DISABLED_WORLDS.isInDisabledWorld(player)

        if (clicked) {
            // Placing structure or turret items.
            val loc = SimpleLocation.of(block)

            val exceedsLimit = LocationUtils.exceedsBuildLimit(event)

            if (!exceedsLimit && item != null) {
                // Throws if the item yields no NBT tag.
                val compound = ItemNBT.getTag(item)!!

                // Structure is looked up before Turret, so a tag holding both keys is handled as a
                // structure.
                compound.getCompound("Kingdoms")?.let { tag ->
                    tag.get("Structure", NBTType.STRING)?.let {
                        // Returning straight from the lambda ends processIssue here, so placement
                        // items skip every protection check below.
                        if (disabled) return KingdomsLang.STRUCTURES_DISABLED_WORLD
                        StructureManager.onStructurePlace(event, tag, it)
                        return null
                    }
                    tag.get("Turret", NBTType.STRING)?.let {
                        if (disabled) return KingdomsLang.TURRETS_DISABLED_WORLD
                        TurretManager.onTurretPlace(event, tag, it)
                        return null
                    }
                }
            }

            if (land == null) return null
            if (disabled) return null

            // Only the main hand interacts with structures and turrets.
            if (event.hand == EquipmentSlot.HAND) {
                // Structures and turrets are matched by the exact block location, and a structure
                // at that location is used before a turret.
                land.structures[loc]?.let {
                    StructureManager.onStructureInteract(event, it)
                    return null
                }
                land.turrets[loc]?.let {
                    TurretManager.onTurretInteract(event, land, it)
                    return null
                }
            }

            // Prevents interacting in nation zones.
            if (LandProtectionManager.DISABLED) return null
            val kp = KingdomPlayer.getKingdomPlayer(player)
            // Admins and holders of the bypass permission skip the nation-zone check.
            if (!kp.isAdmin && !KingdomsPluginPermission.LAND_INTERACT.hasPermission(player)) {
                val nation = LandProtectionManager.disallowedNationZone(kp, land.location)
                if (nation != null) {
                    `var`("nation", nation.name)
                    return KingdomsLang.LANDS_NATION_ZONE_INTERACT
                }
            }

            // Items that place entities are checked as building on the adjacent block.
            if (!exceedsLimit && item != null && LandProtectionManager.isItemEntity(item)) {
                // The block on the clicked face is checked; for example, clicking the top face of
                // a block at y 64 checks the chunk of the block at y 65.
                val relative = SimpleChunkLocation.of(block.getRelative(event.blockFace))
                val processor = BuildingProcessor(player, kp, relative, true).process()
                if (!processor.isSuccessful) return processor.issue
                // Completing the build is deferred until finalizeProcess runs.
                pendingActions += Runnable { finishBuilding(processor) }
            }
        }

        if (disabled) return null
        if (land == null) return null

        // Stepping on pressure plates skips the protection checks.
        val checkProtection = event.action != Action.PHYSICAL || !block.type.name.endsWith("_PLATE")

        // Checking for protected blocks.
        if (checkProtection) {
            val type = XMaterial.matchXMaterial(block.type)
            // Stairs are left out even if they are interactable. A block that is neither a fence
            // nor interactable returns null in the else branch, so others is never reached for it.
            if (!XTag.STAIRS.isTagged(type) && (XTag.FENCES.isTagged(type) || XTag.isInteractable(type))) {
                if (event.action == Action.RIGHT_CLICK_BLOCK) {
                    val sign = ProtectionSign.getProtection(block)
                    if (sign.isPresent) {
                        // In unclaimed land a protection sign is enforced only when the
                        // PROTECT_UNCLAIMED option is on; otherwise the interaction is refused
                        // with a message.
                        if (land.isClaimed || ProtectionSigns.PROTECT_UNCLAIMED.manager.boolean) {
                            return ProtectionSignManager.handleProtectedBlock(event, sign.get(), this)
                        } else {
                            return KingdomsLang.PROTECTED_SIGNS_UNCLAIMED_INTERACT
                        }
                    }
                }
            } else return null
        }

        // Relation and rank rules apply only to claimed land.
        if (!land.isClaimed) return null
        return others(land, checkProtection)
    }

    /**
     * Expects a clicked block to be present, because it is dereferenced with !!.
     */
    fun others(land: Land, checkProtection: Boolean): KingdomsLang? {
        val block = event.clickedBlock!!
        val player = event.player
        val item = event.item

        // Checking for Regulator.
        land.getStructure(Regulator::class.java)?.canInteract(player, block)?.let {
            return if (it) null else KingdomsLang.REGULATOR_INTERACTIONS_DISALLOWED
        }

        // Admins and players with the bypass permission are not restricted.
        val kp = KingdomPlayer.getKingdomPlayer(player)
        // Admins and bypass holders are allowed here, after the Regulator had its say.
        if (kp.isAdmin || KingdomsPluginPermission.LAND_INTERACT.hasPermission(player)) return null

        val kingdom = kp.kingdom

        var isEdible = item != null && item.type.isEdible
        if (!isEdible && item != null) {
            val xItem = XMaterial.matchXMaterial(item)
            // Shields, bows and crossbows are treated like edible items.
            isEdible = xItem === XMaterial.SHIELD || xItem === XMaterial.BOW || xItem === XMaterial.CROSSBOW
        }
        // When dispatch is false, a denial still sets useInteractedBlock to DENY but returns null,
        // so the interaction is blocked without a message.
        val dispatch = checkProtection && !isEdible

        // Interactable blocks.
        val interactable = Ranks.INTERACT_BLOCKS.manager.stringList
        val type = XMaterial.matchXMaterial(block.type)
        // Types listed in INTERACT_BLOCKS use the INTERACT relation attribute and permission; all
        // other blocks use USE.
        if (type.isOneOf(interactable)) {
            // The player's kingdom may be null here.
            if (!StandardRelationAttribute.INTERACT.hasAttribute(kingdom, land.kingdom)) {
                event.useInteractedBlock = Event.Result.DENY
                if (dispatch) {
                    return KingdomsLang.OTHER_KINGDOMS_INTERACT
                }
            } else if (kingdom != null && !kp.hasPermission(StandardKingdomPermission.INTERACT)) {
                event.useInteractedBlock = Event.Result.DENY
                if (dispatch) {
                    `var`("permission", StringUtils.configOption(StandardKingdomPermission.INTERACT))
                    return StandardKingdomPermission.INTERACT.deniedMessage
                }
            }
        } else if (!StandardRelationAttribute.USE.hasAttribute(kingdom, land.kingdom)) {
            event.useInteractedBlock = Event.Result.DENY
            if (dispatch) {
                return KingdomsLang.OTHER_KINGDOMS_USE
            }
        } else if (kingdom != null && !kp.hasPermission(StandardKingdomPermission.USE)) {
            event.useInteractedBlock = Event.Result.DENY
            if (dispatch) {
                `var`("permission", StringUtils.configOption(StandardKingdomPermission.USE))
                return StandardKingdomPermission.USE.deniedMessage
            }
        }
        return null
    }

    /**
     * Builds the debug text logged when strict mode sees a click on air.
     */
    private fun describeHackedClick(processor: InteractProcessor, block: Block): String {
        val event = processor.event
        return event.player.name + " might be using a hacked client, setting their nexus, or just lagging. They clicked an AIR block (which is not possible): " +
            event.action + " - " + block.type + " - " + LocationUtils.toReadableLocation(block.location)
    }

    /**
     * Completes the building check that was queued in pendingActions.
     */
    private fun finishBuilding(processor: BuildingProcessor) {
        processor.finalizeProcess()
    }
}
