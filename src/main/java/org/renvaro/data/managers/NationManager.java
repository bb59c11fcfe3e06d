/*
 * Stores nations by UUID and also keeps a name index so nations can be found by name. Each loaded
 * nation adds its name to the index through onLoad. getData(String) turns a name into a UUID
 * through that index and then reads the stored nation. rename, renameNation and remove edit only
 * the index, never the stored nation data.
 */
package org.renvaro.data.managers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Nation;
import org.renvaro.data.DataManager;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.data.handlers.DataHandlerNation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.string.QuantumString;

public final class NationManager extends DataManager<UUID, Nation> {
    /**
     * Static, so the index is shared by every instance. Keys are built only through toQuantumName,
     * so lookups and inserts follow the same case rule.
     */
    private static final HashMap<QuantumString, UUID> nationsByName = new HashMap<>();

    public NationManager(KingdomsDataCenter center) {
        super("nations", center.constructDatabase(KingdomsConfig.DATABASE_TABLES_NATIONS.getString(), "nations", new DataHandlerNation()));
        autoSave(Kingdoms.get());
    }

    /**
     * Gets an unmodifiable view of the nations names
     *
     * @return the unmodifiable version; no one can change the instance
     */
    @NotNull
    @Unmodifiable
    public static Map<QuantumString, UUID> getNames() {
        return Collections.unmodifiableMap(nationsByName);
    }

    /**
     * The flag passed is the inverse of the case-sensitivity setting, so it is true when nation
     * names should ignore case.
     */
    public static QuantumString toQuantumName(String name) {
        return new QuantumString(name, !KingdomsConfig.NATION_NAME_CASE_SENSITIVE.getBoolean());
    }

    @Override
    protected final void onLoad(Nation nation) {
        nationsByName.put(toQuantumName(nation.getName()), nation.getId());
    }

    /**
     * Returns null when the name is not in the index. Otherwise it delegates to the UUID lookup.
     */
    public final Nation getData(String name) {
        UUID uuid;

        if ((uuid = nationsByName.get(toQuantumName(name))) == null) return null;
        return getData(uuid);
    }

    public final Collection<Nation> getNations() {
        return peekAllData();
    }

    /**
     * Sorts by the reversed top comparator, then pages through the result. For example, from = 10
     * and limit = 5 yields the 11th through 15th nations in that order.
     */
    public final List<Nation> getTopNations(int from, int limit) {
        return getNations().stream().sorted(Nation.getTopComparator().reversed()).skip(from).limit(limit).collect(Collectors.toList());
    }

    /**
     * remove drops the key built from nation.getName(). So this must run while the nation still
     * holds its old name; otherwise the old key stays in the index.
     */
    public final void rename(Nation nation, String newName) {
        remove(nation);
        nationsByName.put(toQuantumName(newName), nation.getId());
    }

    /**
     * Removes only the name key. The nation itself stays in the data store.
     */
    public final void remove(Nation nation) {
        nationsByName.remove(toQuantumName(nation.getName()));
    }

    public final void renameNation(Nation nation, String newName) {
        remove(nation);
        nationsByName.put(toQuantumName(newName), nation.getId());
    }
}
