/*
 * Records a member leaving, together with a LeaveReason. The reason is written by enum constant
 * name, read back with valueOf and shown in lower case.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.Locale;
import java.util.UUID;

import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.events.members.LeaveReason;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * A member leaving the kingdom, and why.
 */
public abstract class LogKingdomLeave extends LogPlayerOperator {
    /**
     * Null on a blank entry until deserialize sets it.
     */
    private LeaveReason reason;

    protected LogKingdomLeave() {
    }

    protected LogKingdomLeave(UUID player, LeaveReason reason) {
        super(player);
        this.reason = reason;
    }

    public LeaveReason getReason() {
        return reason;
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        // valueOf throws IllegalArgumentException when the stored name matches no LeaveReason
        // constant, so renaming a constant stops older entries from loading.
        this.reason = LeaveReason.valueOf(context.getDataProvider().get("reason").asString());
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        context.getDataProvider().setString("reason", reason.name());
    }

    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        // Locale.ENGLISH keeps the lower-casing independent of the server's default locale; a name
        // like ABC_DEF shows as abc_def.
        builder.raw("reason", reason.name().toLowerCase(Locale.ENGLISH));
    }
}
