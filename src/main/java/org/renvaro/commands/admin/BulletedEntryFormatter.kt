/*
 * Turns one language-to-commit-difference map entry into an indented line with the language, its
 * base SHA and the target SHA, and can be passed wherever such a function is expected.
 */
package org.renvaro.commands.admin

import org.renvaro.locale.SupportedLanguage
import org.renvaro.utils.network.CommitDifference

// Unicode glyphs when bulleted, plain ASCII otherwise.
class BulletedEntryFormatter(private val bulleted: Boolean) : (Map.Entry<SupportedLanguage, CommitDifference>) -> CharSequence {
    fun formatEntry(entry: Map.Entry<SupportedLanguage, CommitDifference>): CharSequence {
        val key = entry.key
        val value = entry.value
        // Only the glyphs differ between branches, and the target SHA comes from
        // CommandAdminLanguagePack rather than the entry.
        return if (bulleted) {
            "  {\$sep}● {\$p}$key {\$s}${value.baseSHA} {\$sep}➜ {\$s}${CommandAdminLanguagePack.targetSha}"
        } else {
            "  {\$sep}| {\$p}$key {\$s}${value.baseSHA} {\$sep}-> {\$s}${CommandAdminLanguagePack.targetSha}"
        }
    }

    /**
     * Lets an instance serve as a lambda.
     */
    override fun invoke(entry: Map.Entry<SupportedLanguage, CommitDifference>): CharSequence = formatEntry(entry)
}
