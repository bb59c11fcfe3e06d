/*
 * Fills message placeholders for a mail sent by a known kingdom. It sets the kingdom as context,
 * adds its id under kingdom_id, then merges in the placeholders MailUserAgent builds for the mail.
 * CheckupProcessor uses it for such mails that have no recipients.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.mails.Mail
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.managers.mails.MailUserAgent

class KingdomMailDescriber(private val kingdom: Kingdom, private val mail: Mail) : (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        builder.withContext(kingdom)
        builder.raw("kingdom_id", kingdom.id)
        // The cast throws ClassCastException unless getEditsForMail returns a
        // PlaceholderContextBuilder; its entries are merged into builder.
        builder.addAll(MailUserAgent.getEditsForMail(mail) as PlaceholderContextBuilder)
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}
