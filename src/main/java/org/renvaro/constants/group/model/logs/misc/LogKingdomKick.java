/*
 * Logs a player being removed from a kingdom by extending the leave log with the UUID of the
 * player who did the kick. LogKingdomLeave keeps the player and the reason. This class writes and
 * reads its kicker under the "kicker" key after the parent's data, and adds the kicker's name to
 * messages.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.events.members.LeaveReason;
import org.renvaro.locale.provider.MessageBuilder;

public class LogKingdomKick extends LogKingdomLeave {
    private UUID kicker;

    static final Namespace namespace = Namespace.kingdoms("KINGDOM_KICK");

    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {
        @Override
        public final AuditLog construct() {
            return new LogKingdomKick();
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

    protected LogKingdomKick() {
    }

    public LogKingdomKick(UUID player, LeaveReason reason, UUID kicker) {
        super(player, reason);
        // A null kicker makes construction throw a NullPointerException, so an instance built here
        // always has a kicker to serialize.
        this.kicker = Objects.requireNonNull(kicker);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> data) {
        super.deserialize(data);
        // There is no presence check here, unlike the shield log, so stored data must contain a
        // kicker entry.
        this.kicker = data.getDataProvider().get("kicker").asUUID();
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> data) {
        super.serialize(data);
        SectionableDataSetter provider = data.getDataProvider();
        provider.setUUID("kicker", kicker);
    }

    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        builder.raw("kicker", getKicker().getName());
    }

    /**
     * Resolves the stored UUID through Bukkit on every call instead of caching it. getName can
     * return null for a player the server has never seen.
     */
    public OfflinePlayer getKicker() {
        return Bukkit.getOfflinePlayer(kicker);
    }
}
