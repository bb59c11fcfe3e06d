/*
 * Fills message placeholders for a mail alone, merging in what MailUserAgent builds for it with no
 * kingdom context. CheckupProcessor uses it when a mail's sending kingdom no longer exists.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.mails.Mail
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.managers.mails.MailUserAgent

class MailDescriber(private val mail: Mail) : (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        // Same cast as KingdomMailDescriber; any other result type throws ClassCastException.
        builder.addAll(MailUserAgent.getEditsForMail(mail) as PlaceholderContextBuilder)
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}
