/*
 * Builds the mailbox GUI of a kingdom. The public getMailbox prepares the mailbox menu, collects
 * every stored mail the kingdom sent or is a recipient of, sorts them newest first and fills one
 * page of the "mails" option, taking each mail's placeholders from getEditsForMail. Turning the
 * page rebuilds the whole menu for the new page and opens it itself, while the first call leaves
 * the opening to the caller. The caller's extra options are added after the mail entries on every
 * page.
 */
package org.renvaro.managers.mails;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.mails.Mail;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.GUIPagination;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.time.TimeFormatter;

import java.util.Collection;

/**
 * The kingdom mailbox: the mails a kingdom sent or received, newest first, in the "mails" option of
 * the mailbox GUI.
 */
public final class MailUserAgent {
    /**
     * Static helpers only; no instances are made.
     */
    private MailUserAgent() {
    }

    /**
     * @param extraOptions adds the caller's options (a back button...)
     * @return the prepared mailbox, or null when the GUI is not available; the caller opens it
     */
    public static InteractiveGUI getMailbox(Player player, Kingdom kingdom, Consumer<InteractiveGUI> extraOptions) {
        // The public entry always starts on the first page, index 0.
        return getMailbox(player, kingdom, extraOptions, 0);
    }

    /**
     * Rebuilt from scratch for each page, so a page turn reads the stored mails again at that
     * moment.
     */
    private static InteractiveGUI getMailbox(Player player, Kingdom kingdom, Consumer<InteractiveGUI> extraOptions, int page) {
        InteractiveGUI gui = GUIAccessor.prepare(player, KingdomsGUI.MAILS_MAILBOX, new MessageBuilder().withContext(kingdom));
        // A null GUI ends the build before any mail is read; the page callback checks for it too.
        if (gui == null) return null;

        UUID id = kingdom.getId();
        List<Mail> mails = new ArrayList<>();
        for (Mail mail : KingdomsDataCenter.get().getMessageTransferAgent().getAllData()) {
            // A mail the kingdom both sent and received is added once, because both tests sit in
            // one condition.
            if (id.equals(mail.getFromKingdom()) || mail.getRecipients().contains(id)) mails.add(mail);
        }
        // Sorted by send time descending, so page 0 starts with the newest mail.
        mails.sort(Comparator.comparingLong(Mail::getSent).reversed());

        // The page callback reruns this method with the requested page and the same player,
        // kingdom and extra options, then opens the result itself.
        var pagination = GUIPagination.paginate(gui, mails, "mails", page, newPage -> {
            InteractiveGUI next = getMailbox(player, kingdom, extraOptions, newPage);
            if (next != null) next.open();
        });
        ReusableOptionHandler option = pagination.getKey();
        Collection<Mail> shown = pagination.getValue();
        // Each mail shown on the page adds its placeholders to the option's settings, and done()
        // is called once per mail before the next one.
        for (Mail mail : shown) {
            option.getSettings().addAll(getEditsForMail(mail));
            option.done();
        }

        // Extra options are applied last, after the mail entries.
        extraOptions.accept(gui);
        return gui;
    }

    /**
     * Builds the mail_* placeholders of one mail. A missing sender or sending kingdom gives an
     * empty text, and a recipient whose kingdom is not found shows its raw id, so a mail to two
     * kingdoms where one no longer exists reads like "North, <uuid>". The message lines are joined
     * with newlines.
     */
    public static MessageBuilder getEditsForMail(Mail mail) {
        Kingdom from = mail.getFromKingdom() == null ? null : Kingdom.getKingdom(mail.getFromKingdom());
        String recipients = mail.getRecipients().stream().map(recipient -> {
            Kingdom kingdom = Kingdom.getKingdom(recipient);
            return kingdom == null ? recipient.toString() : kingdom.getName();
        }).collect(Collectors.joining(", "));

        return new MessageBuilder()
                .raw("mail_id", mail.getId())
                .raw("mail_subject", mail.getSubject())
                .raw("mail_sender", mail.getSender() == null ? "" : Bukkit.getOfflinePlayer(mail.getSender()).getName())
                .raw("mail_from_kingdom", from == null ? "" : from.getName())
                .raw("mail_recipients", recipients)
                .raw("mail_sent", TimeFormatter.dateOf(mail.getSent()))
                .raw("mail_message", String.join("\n", mail.getMessage()));
    }
}
