/*
 * Logs a shield purchase as a resource-point spend plus the shield time before and after it.
 * LogResourcePoints keeps the price and player. This class adds two long fields: serialize writes
 * them after the parent's data, deserialize reads them back, and addEdits formats them and their
 * difference for messages. PROVIDER builds empty instances under the SHIELD_PURCHASE namespace.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.purchases.LogResourcePoints;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.time.TimeFormatter;

public class LogGroupShieldPurchaseEvent extends LogResourcePoints {
    private long oldShieldTime;
    private long newShieldTime;

    static final Namespace namespace = Namespace.kingdoms("SHIELD_PURCHASE");

    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {
        @Override
        public final AuditLog construct() {
            return new LogGroupShieldPurchaseEvent();
        }

        @Override
        public final Namespace getNamespace() {
            return namespace;
        }
    };

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    protected LogGroupShieldPurchaseEvent() {
    }

    public LogGroupShieldPurchaseEvent(UUID player, long oldShieldTime, long newShieldTime, long price) {
        // The parent takes the price first and the player second, which is the reverse of this
        // constructor's argument order.
        super(price, player);
        this.oldShieldTime = oldShieldTime;
        this.newShieldTime = newShieldTime;
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> data) {
        super.deserialize(data);
        SectionableDataGetter provider = data.getDataProvider();
        // When there is no oldShieldTime entry, both times keep their default of 0 and
        // newShieldTime is not read at all, but the parent's data is still loaded.
        if (provider.get("oldShieldTime") == null) return;
        this.oldShieldTime = provider.get("oldShieldTime").asLong();
        this.newShieldTime = provider.get("newShieldTime").asLong();
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> data) {
        super.serialize(data);
        SectionableDataSetter provider = data.getDataProvider();
        provider.setLong("oldShieldTime", oldShieldTime);
        provider.setLong("newShieldTime", newShieldTime);
    }

    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        builder.raw("old-shield-time", TimeFormatter.of(oldShieldTime));
        builder.raw("new-shield-time", TimeFormatter.of(newShieldTime));
        // The purchased amount is the difference of the two stored values; for example, old
        // 3600000 and new 10800000 give 7200000, which is passed to TimeFormatter.
        builder.raw("purchased-shield-time", TimeFormatter.of(newShieldTime - oldShieldTime));
    }
}
