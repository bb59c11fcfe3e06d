/*
 * Saves a Mail under its UUID and rebuilds it from the record. The sender, sending kingdom,
 * recipients, subject, message lines and sent time are written under fixed names and read back
 * into the Mail constructor. Recipients go through GroupData's UUID set helpers and therefore load
 * as a HashSet. Message lines are collected into an ArrayList in the order they are read.
 */
package org.renvaro.data.handlers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.renvaro.constants.mails.Mail;
import org.renvaro.data.database.dataprovider.IdDataTypeHandler;
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;

/**
 * Stores mails.
 */
public final class DataHandlerMail extends KeyedDataHandler<UUID, Mail> {
    public DataHandlerMail() {
        super(IdDataTypeHandler.UUID, new SQLDataHandlerProperties(36));
    }

    @Override
    public UUID getKey(Mail mail) {
        return mail.getId();
    }

    @Override
    public void save(SectionableDataSetter s, Mail mail) {
        s.setUUID("sender", mail.getSender());
        s.setUUID("fromKingdom", mail.getFromKingdom());
        GroupData.writeUUIDs(s, "recipients", mail.getRecipients());
        s.setString("subject", mail.getSubject());
        // Each line is written as its own string entry.
        s.get("message").setCollection(mail.getMessage(), (setter, line) -> setter.setString(line));
        s.setLong("sent", mail.getSent());
    }

    @Override
    public Mail load(SectionableDataGetter g, UUID id) {
        List<String> message = g.get("message").asCollection(new ArrayList<>(), (list, getter) -> list.add(getter.asString()));
        // The mail id is the record key, so it is passed in rather than read from a field.
        return new Mail(id, g.get("sender").asUUID(), g.get("fromKingdom").asUUID(), GroupData.readUUIDs(g, "recipients"),
                g.getString("subject"), message, g.getLong("sent"));
    }
}
