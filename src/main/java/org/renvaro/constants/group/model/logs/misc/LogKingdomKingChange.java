/*
 * Logs a change of kingdom king with the old king, the new king and a reason, extending AuditLog
 * directly. serialize writes both UUIDs and the enum name after the base data, and deserialize
 * reads them back under the same keys. addEdits turns them into player names and a capitalized
 * reason for messages. PROVIDER builds blank instances under KINGDOM_KING_CHANGE.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.events.general.KingdomKingChangeEvent;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.string.StringUtils;

public class LogKingdomKingChange extends AuditLog {
    private UUID oldKing;
    private UUID newKing;
    private KingdomKingChangeEvent.Reason reason;

    static final Namespace namespace = Namespace.kingdoms("KINGDOM_KING_CHANGE");

    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {
        @Override
        public final AuditLog construct() {
            return new LogKingdomKingChange();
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

    protected LogKingdomKingChange() {
    }

    /**
     * Nothing is checked here, so reason must not be null: both serialize and addEdits call
     * reason.name().
     */
    public LogKingdomKingChange(UUID oldKing, UUID newKing, KingdomKingChangeEvent.Reason reason) {
        this.oldKing = oldKing;
        this.newKing = newKing;
        this.reason = reason;
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> data) {
        super.deserialize(data);
        SectionableDataGetter provider = data.getDataProvider();

        this.oldKing = provider.get("oldKing").asUUID();
        this.newKing = provider.get("newKing").asUUID();
        // The reason is stored by its enum constant name, so valueOf throws
        // IllegalArgumentException if the stored name matches no constant of Reason.
        this.reason = KingdomKingChangeEvent.Reason.valueOf(provider.getString("reason"));
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> data) {
        super.serialize(data);
        SectionableDataSetter provider = data.getDataProvider();
        provider.setUUID("oldKing", oldKing);
        provider.setUUID("newKing", newKing);
        provider.setString("reason", reason.name());
    }

    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        // Names are looked up through Bukkit only when the message is built, and they may be null
        // for players the server does not know.
        builder.raw("old-king", Bukkit.getOfflinePlayer(oldKing).getName());
        builder.raw("new-king", Bukkit.getOfflinePlayer(newKing).getName());
        builder.raw("reason", StringUtils.capitalize(reason.name()));
    }
}
