/*
 * Reports plugin diagnostics to an admin. The first use only switches timings on; later uses print
 * counts of loaded lands, structures, turrets and hologram lines, then a table with one row per
 * timing source. Values are stored in context.settings as placeholders and filled in when a
 * message is sent, so each set of raw values must be written before the sendMessage call that
 * shows them. One row template is reused for the header and for every source.
 */
package org.renvaro.commands

import java.lang.reflect.Method
import java.time.Duration

import org.renvaro.locale.messenger.StaticMessenger
import org.renvaro.main.Kingdoms
import org.renvaro.managers.KingdomsTimings
import org.renvaro.utils.platform.JavaVersion
import org.renvaro.utils.string.StringUtils

class CommandAdminTimings(parent: KingdomsParentCommand) : KingdomsCommand("timings", parent) {
    override fun executeX(context: CommandContext): CommandResult {
        // In strict mode on a runtime below Java 10, the command stops here with FAILED, before
        // timings can be enabled.
        if (Kingdoms.isStrict() && !JavaVersion.supports(10)) {
            context.sendMessage(StaticMessenger("&cKingdoms timings is only supported on Java 10+ and higher."))
            return CommandResult.FAILED
        }
        // The first call only enables timings and returns PARTIAL without a report; nothing here
        // disables them, so every later call goes on to the report.
        if (!KingdomsTimings.isEnabled()) {
            KingdomsTimings.enable()
            context.sendMessage(StaticMessenger("&2Timings has been enabled. The only way to turn it off is to restart the server."))
            return CommandResult.PARTIAL
        }


        // Render land data

        val loadedData = Kingdoms.get().dataCenter.landManager.loadedData
        var totalStructures = 0
        var totalTurrets = 0
        var totalHolograms = 0

        for (land in loadedData) {
            totalStructures += land.structures.size
            totalTurrets += land.turrets.size

            // Holograms are counted by line, so a structure with two holograms of 3 and 2 lines
            // adds 5.
            for (structure in land.structures.values) {
                for (hologramLines in structure.holograms) {
                    totalHolograms += hologramLines.size
                }
            }
            for (turret in land.turrets.values) {
                for (hologramLines in turret.holograms) {
                    totalHolograms += hologramLines.size
                }
            }
        }

        context.settings.raw("lands", loadedData.size).raw("structures", totalStructures)
            .raw("turrets", totalTurrets).raw("totalHolograms", totalHolograms)
        context.sendMessage(StaticMessenger(
            """
    {${'$'}sep}| {${'$'}p}Lands{${'$'}sep}: {${'$'}s}%lands%
    {${'$'}sep}| {${'$'}p}Structures{${'$'}sep}: {${'$'}s}%structures%
    {${'$'}sep}| {${'$'}p}Turrets{${'$'}sep}: {${'$'}s}%turrets%
    {${'$'}sep}| {${'$'}p}Holograms{${'$'}sep}: {${'$'}s}%totalHolograms%

    """.trimIndent()
        ))

        // Timings

        val currentTime = System.currentTimeMillis()
        val timingMessenger = StaticMessenger("&2%src%\n   &7-> &6%fiveMins% &8| &6%tenMins% &8| &6%fifteenMins% &8| &6%total% &8| &6%avg%")
        // For the header row, the placeholders are filled with column labels, so the same template
        // prints the titles.
        context.settings.raw("src", "Source")
            .raw("fiveMins", "5mins")
            .raw("tenMins", "10mins")
            .raw("fifteenMins", "15mins")
            .raw("total", "total")
            .raw("avg", "Avg times per min")
        context.sendMessage(timingMessenger)
        context.sendMessage(StaticMessenger("&8----------------------------------------------"))

        // Each entry is subtracted from the current millisecond time, so entries act as timestamps
        // of recorded events.
        for ((src, allTimings) in KingdomsTimings.TIMINGS) {
            // toMinutes truncates, so an entry 5 min 59 s old still counts in the five-minute
            // column; the windows overlap, so the ten-minute count includes every five-minute
            // entry.
            val fiveMinutes = allTimings.filter { Duration.ofMillis(currentTime - it).toMinutes() <= 5 }
            val tenMinutes = allTimings.filter { Duration.ofMillis(currentTime - it).toMinutes() <= 10 }
            val fifteenMinutes = allTimings.filter { Duration.ofMillis(currentTime - it).toMinutes() <= 15 }


            // Method sources print as Class.method(ParamTypes), for example Foo.bar(String, int);
            // any other source is passed as it is.
            if (src is Method) context.settings.raw(
                "src",
                src.declaringClass.simpleName + '.' + src.name + '(' + src.parameterTypes.joinToString(
                    ", "
                ) { c: Class<*> ->
                    c.simpleName
                } + ')'
            ) else context.settings.raw(
                "src",
                src
            )
            context.settings.raw("fiveMins", fiveMinutes.size)
                .raw("tenMins", tenMinutes.size)
                .raw("fifteenMins", fifteenMinutes.size)
                .raw("total", allTimings.size)
                .raw("avg", StringUtils.toFancyNumber(KingdomsTimings.getAverageTimesPerMinute(allTimings)))

            context.sendMessage(timingMessenger)
        }

        return CommandResult.SUCCESS
    }
}
