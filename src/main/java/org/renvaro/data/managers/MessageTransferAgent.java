/*
 * Registers the mail data store under the name "mails", keyed by UUID. It builds a database on the
 * configured mails table with the mail handler. Unlike the player and nation managers, it starts
 * no auto-save.
 */
package org.renvaro.data.managers;

import java.util.UUID;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.mails.Mail;
import org.renvaro.data.DataManager;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.data.handlers.DataHandlerMail;

public class MessageTransferAgent extends DataManager<UUID, Mail> {
    public MessageTransferAgent(KingdomsDataCenter center) {
        super("mails", center.constructDatabase(
               KingdomsConfig.DATABASE_TABLES_MAILS.getString(), "mails", new DataHandlerMail()), false, true);
    }
}
