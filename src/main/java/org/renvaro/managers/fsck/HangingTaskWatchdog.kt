/*
 * A Bukkit task that, when run, reports a CheckupProcessor's still-pending operations to the
 * command context and to the log.
 */
package org.renvaro.managers.fsck

import org.bukkit.scheduler.BukkitRunnable
import org.renvaro.locale.KingdomsLang
import org.renvaro.main.KLogger

/**
 * Reports the tasks of the CheckupProcessor
 * that are still pending, if there are any.
 */
internal class HangingTaskWatchdog(private val processor: CheckupProcessor) : BukkitRunnable() {
    override fun run() {
        if (processor.pendingOperations.isEmpty()) return
        // The count is stored in the settings first, so it is in place when the error message is
        // sent.
        processor.context.settings.raw("pending_tasks", processor.pendingOperations.size)
        processor.context.sendError(KingdomsLang.COMMAND_ADMIN_FSCK_HANGING)
        KLogger.warn("The following tasks are stuck from /k admin fsck:")

        for (e: RuntimeException in processor.pendingOperations) {
            e.printStackTrace()
        }
    }
}
