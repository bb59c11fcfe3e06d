/*
 * Saves a Nation under its UUID. The capital kingdom's id is stored as the owner, the nation
 * members tax equation serves as the default tax, and the audit logs are written alongside. On
 * load, the shared group fields are read through GroupData and DataHandlerRank and passed to the
 * Nation constructor. The saved fields that the constructor does not take are then applied through
 * the nation's own methods.
 */
package org.renvaro.data.handlers;

import java.util.UUID;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Nation;
import org.renvaro.data.database.dataprovider.IdDataTypeHandler;
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;

/**
 * Stores nations. The state the rebuild constructor has no parameter for (audit logs, public home,
 * tag, hidden) is put back right after it.
 */
public final class DataHandlerNation extends KeyedDataHandler<UUID, Nation> {
    public DataHandlerNation() {
        super(IdDataTypeHandler.UUID, new SQLDataHandlerProperties(36));
    }

    @Override
    public UUID getKey(Nation nation) {
        return nation.getId();
    }

    @Override
    public void save(SectionableDataSetter setter, Nation nation) {
        // The default tax is read from config on every save. A nation whose tax equals the current
        // default is stored as null, so it follows later changes to that config value.
        GroupData.write(setter, nation, nation.getCapitalId(), KingdomsConfig.TAX_NATIONS_MEMBERS_DEFAULT_EQUATION.getString());
        GroupData.writeLogs(setter, nation.getLogs());
    }

    @Override
    public Nation load(SectionableDataGetter g, UUID id) {
        Nation nation = new Nation(id, GroupData.readRelationshipRequests(g), DataHandlerRank.deserializeRanks(g.get("ranks")),
                GroupData.readRelations(g), GroupData.readUUIDs(g, "members"), g.get("owner").asUUID(), g.getString("name"),
                g.getString("tax"), g.get("nexus").asSimpleLocation(), GroupData.readLocation(g, "home"), g.getString("flag"),
                GroupData.readColor(g), g.getLong("since"), g.getDouble("bank"), g.getLong("resourcePoints"),
                g.getBoolean("requiresInvite"), g.getBoolean("permanent"), g.getLong("shieldTime"), g.getLong("shieldSince"),
                GroupData.readAttributes(g));
        nation.getLogs().addAll(GroupData.readLogs(g));
        nation.setPublicHome(g.getBoolean("publicHome"));
        String tag = g.getString("tag");
        // A null tag is skipped, leaving whatever the constructor set. hidden is applied only when
        // it was saved as true.
        if (tag != null) nation.renameTag(tag, null);
        if (g.getBoolean("hidden")) nation.setHidden(true, null);
        return nation;
    }
}
