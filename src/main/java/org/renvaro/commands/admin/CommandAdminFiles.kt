/*
 * Writes a tree listing of every path under the plugin folder, each with its size, to files.txt in
 * that folder and then tells the sender. It walks the folder, formats entries in addFileEntry,
 * builds the tree with StringPathBuilder and writes the printed lines, all on the calling thread.
 */
package org.renvaro.commands.admin

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang
import org.renvaro.main.Kingdoms
import org.renvaro.utils.string.StringUtils
import org.renvaro.utils.string.tree.StringPathBuilder
import org.renvaro.utils.string.tree.StringTree
import org.renvaro.utils.string.tree.TreeStyle

class CommandAdminFiles(parent: KingdomsParentCommand) : KingdomsCommand("files", parent) {
    override fun executeX(context: CommandContext): CommandResult {
        val outputFile = Kingdoms.getFolder().resolve("files.txt")
        context.`var`("output", outputFile)
        context.`var`("sanitized_output", CommandAdminOpenFile.sanitize(outputFile))

        val fileEntries: ArrayList<String> = ArrayList<String>()
        // The walk includes any files.txt from an earlier run, listed with its old size because
        // the file is rewritten only afterwards; use closes the stream.
        Files.walk(Kingdoms.getFolder()).use { it.forEach { p -> addFileEntry(fileEntries, p) } }

        val tree = TreeStyle(StringTree.UTF_CHARACTER_SET, emptyMap())
        tree.flatten = true
        tree.indentation = 2

        val display = StringPathBuilder(fileEntries).toStringTree(tree).print()
        // TRUNCATE_EXISTING stops a longer earlier listing from leaving stale lines at the end.
        Files.write(
            outputFile,
            display.lines.map { it.toString() },
            StandardOpenOption.CREATE,
            StandardOpenOption.WRITE,
            StandardOpenOption.TRUNCATE_EXISTING
        )
        context.sendMessage(KingdomsLang.COMMAND_ADMIN_FILES_DONE)
        return CommandResult.SUCCESS
    }

    companion object {
        private fun addFileEntry(fileEntries: ArrayList<String>, p: Path) {
            val size = StringUtils.toFancyNumber(Files.size(p))
            var path = Kingdoms.getFolder().relativize(p).toString()
            // Backslash separators become '/', e.g. addons\x.jar turns into addons/x.jar, so
            // entries look the same on every platform.
            path = path.replace('\\', '/')
            fileEntries.add("$path ($size)")
        }
    }
}
