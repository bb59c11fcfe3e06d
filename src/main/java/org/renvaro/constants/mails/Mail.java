/*
 * Holds one letter: its id, sender, sending kingdom, recipient kingdoms, subject, message lines
 * and send time. Every field is final.
 */
package org.renvaro.constants.mails;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A letter sent from a kingdom to other kingdoms.
 */
public class Mail {
    private final UUID id;
    private final UUID sender;
    private final UUID fromKingdom;
    private final Set<UUID> recipients;
    private final String subject;
    private final List<String> message;
    private final long sent;

    /**
     * Keeps the given collections as they are, with no copy or null check.
     */
    public Mail(UUID id, UUID sender, UUID fromKingdom, Set<UUID> recipients, String subject, List<String> message, long sent) {
        this.id = id;
        this.sender = sender;
        this.fromKingdom = fromKingdom;
        this.recipients = recipients;
        this.subject = subject;
        this.message = message;
        this.sent = sent;
    }

    public UUID getId() {
        return id;
    }

    public UUID getSender() {
        return sender;
    }

    public UUID getFromKingdom() {
        return fromKingdom;
    }

    /**
     * Returns a read-only view, so later changes to the set given to the constructor still show
     * through it.
     */
    public Set<UUID> getRecipients() {
        return Collections.unmodifiableSet(recipients);
    }

    public String getSubject() {
        return subject;
    }

    public List<String> getMessage() {
        return Collections.unmodifiableList(message);
    }

    public long getSent() {
        return sent;
    }
}
