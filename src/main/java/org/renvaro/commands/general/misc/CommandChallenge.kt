/*
 * Lets a member with INVADE permission challenge another kingdom, when challenges are enabled in
 * the config. After the checks it opens the CHALLENGE GUI with one entry per configured time
 * option. Picking one stores an expiry in the target's challenges map, keyed by the challenger's
 * id, writes a log on both kingdoms and messages the online members of each. That map entry is
 * what blocks a second challenge from the same kingdom.
 */
package org.renvaro.commands.general.misc

import org.bukkit.entity.Player
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.config.KingdomsConfig.Invasions
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.model.logs.misc.challenge.LogKingdomChallenged
import org.renvaro.constants.group.model.logs.misc.challenge.LogKingdomChallenger
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.StandardKingdomPermission
import org.renvaro.gui.GUIAccessor
import org.renvaro.gui.InteractiveGUI
import org.renvaro.gui.KingdomsGUI
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.MessageHandler
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.internal.Fn
import org.renvaro.utils.string.StringUtils
import org.renvaro.utils.time.TimeUtils

class CommandChallenge : KingdomsCommand("challenge", true) {
    override fun executeX(context: CommandContext): CommandResult {
        // The config check runs before any argument check, so even a bare command reports that
        // challenges are disabled; the text is fixed here, not taken from the locale.
        if (!Invasions.CHALLENGES_ENABLED.manager.getBoolean()) {
            MessageHandler.sendPluginMessage(context.sender, "&4Challenges aren't enabled")
            return CommandResult.FAILED
        }
        if (context.requireArgs(1)) return CommandResult.FAILED
        if (context.assertPlayer()) return CommandResult.FAILED
        if (context.assertHasKingdom()) return CommandResult.FAILED

        val kp = context.kingdomPlayer
        val kingdom = kp.kingdom!!
        val player = context.senderAsPlayer()
        if (!kp.hasPermission(StandardKingdomPermission.INVADE)) {
            return context.fail(StandardKingdomPermission.INVADE.deniedMessage, "permission", StringUtils.configOption(StandardKingdomPermission.INVADE))
        }
        // The selector's result is cast to Kingdom; null means no kingdom was resolved.
        val target = context.generalSelector(false) as Kingdom? ?: return CommandResult.FAILED
        // Kingdoms are compared by id, so a kingdom cannot challenge itself.
        if (target.id == kingdom.id) return context.fail(KingdomsLang.COMMAND_CHALLENGE_YOURSELF)
        // The target's map is keyed by challenger id, so each kingdom holds at most one challenge
        // against a given target.
        if (target.challenges.containsKey(kingdom.id)) return context.fail(KingdomsLang.COMMAND_CHALLENGE_ALREADY_CHALLENGED)
        val gui = GUIAccessor.prepare(player, KingdomsGUI.CHALLENGE) ?: return CommandResult.FAILED

        // Each remaining option found for "time" gets a click action that challenges with that
        // option's own config section.
        gui.getRemainingOptions("time").forEach { option: String ->
            gui.push(option, { challengeKingdom(gui, option, target, kingdom, kp, player) })
        }
        gui.open()
        return CommandResult.SUCCESS
    }

    private fun challengeKingdom(gui: InteractiveGUI, option: String, target: Kingdom, kingdom: Kingdom, kp: KingdomPlayer, player: Player) {
        val section = gui.optionsSection.getSection(option)
        // The expiry is an absolute time: a "time" value that parses to 3,600,000 ms, clicked at
        // t, expires at t + 3,600,000. The !! means every option's "time" must parse.
        val expiry = System.currentTimeMillis() + TimeUtils.parseTime(section.getString("time"))!!
        target.challenges[kingdom.id] = expiry
        target.log(LogKingdomChallenged(kingdom, kp, expiry))
        kingdom.log(LogKingdomChallenger(target, kp, expiry))
        val context = MessageBuilder().withContext(player)
        // Target members get the message with the challenger's context only, while the
        // challenger's members also get the target's context so their message can name it.
        val targetContext = MessageBuilder().withContext(player).withContext(target)
        run {
            target.onlineMembers.forEach {
                KingdomsLang.COMMAND_CHALLENGE_CHALLENGED.sendMessage(it, context)
            }
        }
        kingdom.onlineMembers.forEach {
            KingdomsLang.COMMAND_CHALLENGE_NOTIFY_SELF_MEMBERS.sendMessage(it, targetContext)
        }
        player.closeInventory()
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        return context.tabCompleteGeneralSelector(false, true, Fn.alwaysTrue())
    }
}
