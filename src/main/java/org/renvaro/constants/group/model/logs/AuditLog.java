package org.renvaro.constants.group.model.logs;

import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.time.TimeUtils;

/**
 * One entry of a group's audit log. Each subclass names its provider (whose namespace is the
 * stored type of the entry) and writes, reads and shows its own fields after calling super.
 */
public abstract class AuditLog {
    private long time;

    /**
     * An entry made now; the blank entries of providers get their time from {@link #deserialize}.
     */
    protected AuditLog() {
        this.time = System.currentTimeMillis();
    }

    public abstract AuditLogProvider getProvider();

    /**
     * @return when the entry was made, in milliseconds
     */
    public long getTime() {
        return time;
    }

    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        this.time = context.getDataProvider().get("time").asLong();
    }

    public void serialize(SerializationContext<SectionableDataSetter> context) {
        context.getDataProvider().setLong("time", time);
    }

    /**
     * Adds the entry's placeholders; "time" is the date and time it was made.
     */
    public void addEdits(MessageBuilder builder) {
        builder.raw("time", TimeUtils.getDateAndTime(time));
    }

    /**
     * A new builder holding this entry's placeholders.
     */
    public MessageBuilder getMessageContext() {
        MessageBuilder builder = new MessageBuilder();
        addEdits(builder);
        return builder;
    }
}
