/*
 * Formats a player as its name, then its UUID in parentheses, with {$e} and {$sep} markers around
 * them.
 */
package org.renvaro.managers.fsck

import org.bukkit.OfflinePlayer

internal object PlayerFormatter : (OfflinePlayer) -> CharSequence {
    override fun invoke(p: OfflinePlayer): CharSequence {
        return "{\$e}" + p.name + "{\$sep} {\$sep}(" + p.uniqueId + "{\$sep})"
    }
}
