package org.renvaro.data.managers;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.data.DataManager;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.data.handlers.DataHandlerKingdom;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.string.QuantumString;

/**
 * Loads and stores kingdoms keyed by UUID, in the table named by the kingdoms table config option,
 * and indexes them by name (case ignored).
 */
public final class KingdomManager extends DataManager<UUID, Kingdom> {
    private static final HashMap<QuantumString, UUID> kingdomsByName = new HashMap<>();

    public KingdomManager(KingdomsDataCenter center) {
        super("kingdoms", center.constructDatabase(KingdomsConfig.DATABASE_TABLES_KINGDOMS.getString(), "kingdoms", new DataHandlerKingdom()));
        autoSave(Kingdoms.get());
    }

    @NotNull
    @Unmodifiable
    public static Map<QuantumString, UUID> getNames() {
        return Collections.unmodifiableMap(kingdomsByName);
    }

    public static QuantumString toQuantumName(String name) {
        return new QuantumString(name, true);
    }

    @Override
    protected void onLoad(Kingdom kingdom) {
        kingdomsByName.put(toQuantumName(kingdom.getName()), kingdom.getId());
    }

    /**
     * Returns null when no kingdom is indexed under the name.
     */
    public Kingdom getData(String name) {
        UUID id = kingdomsByName.get(toQuantumName(name));
        return id == null ? null : getData(id);
    }

    /**
     * Must run before the kingdom's own name is changed.
     */
    public void renameKingdom(Kingdom kingdom, String newName) {
        remove(kingdom);
        kingdomsByName.put(toQuantumName(newName), kingdom.getId());
    }

    /**
     * Only drops the name index entry; DataManager.delete removes the kingdom itself.
     */
    public void remove(Kingdom kingdom) {
        kingdomsByName.remove(toQuantumName(kingdom.getName()), kingdom.getId());
    }

    public Collection<Kingdom> getKingdoms() {
        return peekAllData();
    }

    public List<Kingdom> getTopKingdoms(int skip, int limit) {
        return getTopKingdoms(skip, limit, null);
    }

    /**
     * Kingdoms by might, highest first, that pass the filter (null keeps all); skip is the count
     * passed over.
     */
    public List<Kingdom> getTopKingdoms(int skip, int limit, Predicate<Kingdom> filter) {
        Stream<Kingdom> kingdoms = getKingdoms().stream();
        if (filter != null) kingdoms = kingdoms.filter(filter);
        return kingdoms.sorted(Comparator.comparingDouble(Kingdom::getMight).reversed())
                .skip(skip).limit(limit).collect(Collectors.toList());
    }
}
