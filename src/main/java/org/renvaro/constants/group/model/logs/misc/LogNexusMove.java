/*
 * Logs a nexus being moved by a player, with an optional origin and a required destination.
 * LogPlayerOperator keeps the acting player. When from is null, serialize omits the "from" key,
 * deserialize leaves from null if that key is absent, and addEdits sets "placed" to true and skips
 * the from_ location edits. PROVIDER creates blank instances under STRUCTURES_NEXUS_MOVE.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.LocationUtils;

public class LogNexusMove extends LogPlayerOperator {
    private SimpleLocation from;
    private SimpleLocation to;

    static final Namespace namespace = Namespace.kingdoms("STRUCTURES_NEXUS_MOVE");

    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {
        @Override
        public final AuditLog construct() {
            return new LogNexusMove();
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

    protected LogNexusMove() {
    }

    public LogNexusMove(UUID by, SimpleLocation from, SimpleLocation to) {
        super(by);
        this.from = from;
        this.to = to;
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> data) {
        super.deserialize(data);
        SectionableDataGetter provider = data.getDataProvider();

        String fromRaw;
        // The assignment inside the condition reads the string once, and the location is parsed
        // only when the entry is present.
        if ((fromRaw = provider.getString("from")) != null)
            from = SimpleLocation.fromString(fromRaw);
        // The destination is read through get(...).asString() with no presence check, so every
        // stored entry must include "to".
        to = SimpleLocation.fromString(provider.get("to").asString());
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> data) {
        super.serialize(data);
        SectionableDataSetter provider = data.getDataProvider();
        if (from != null) provider.setString("from", from.toString());
        provider.setString("to", to.toString());
    }

    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        builder.raw("placed", from == null);
        // The from_ and to_ prefixes keep the two sets of location placeholders from LocationUtils
        // apart within the same message.
        if (from != null) builder.addAll(LocationUtils.getLocationEdits(from, "from_"));
        builder.addAll(LocationUtils.getLocationEdits(to, "to_"));
    }
}
