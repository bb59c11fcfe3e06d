/*
 * Sets a group as the MessageBuilder's context and adds its name, id and ranks as placeholders;
 * ranks are rendered through toString.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Group
import org.renvaro.locale.provider.MessageBuilder

class GroupRanksDescriber(private val group: Group) : (MessageBuilder) -> Unit {
    private fun addEdits(builder: MessageBuilder) {
        builder.withContext(group).raw("name", group.name).raw("id", group.id).raw("ranks", group.ranks.toString())
    }

    override fun invoke(builder: MessageBuilder) = addEdits(builder)
}
