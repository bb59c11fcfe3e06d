/*
 * Converts a Land to a record stored under its chunk and back. ID_HANDLER joins the chunk into a
 * comma-separated key and parses it back. save writes the land's owner fields and three lists
 * (structures, turrets, protection signs), each entry in its own section. load reverses this,
 * rebuilding each structure and turret through the style found by name in its registry. A
 * structure or turret entry whose style is unknown or whose data fails to read is logged and left
 * out, and the land still loads.
 */
package org.renvaro.data.handlers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.ProtectionSign;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.data.database.dataprovider.IdDataTypeHandler;
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.main.KLogger;

/**
 * Stores lands keyed by chunk ("world,x,z") with their protection signs. Each structure and turret
 * is written with its style name and location, and its own data is written and read by the item
 * and its type.
 */
public final class DataHandlerLand extends KeyedDataHandler<SimpleChunkLocation, Land> {
    /**
     * The key is parsed from the right so that a world name containing commas still round-trips.
     * For "my,world,3,-7", the last comma gives z = -7, the one before it gives x = 3, and
     * everything left of that is the world "my,world".
     */
    public static final IdDataTypeHandler<SimpleChunkLocation> ID_HANDLER = new IdDataTypeHandler<>(
            chunk -> chunk.getWorld() + ',' + chunk.getX() + ',' + chunk.getZ(),
            key -> {
                int second = key.lastIndexOf(',');
                // Searching from second - 1 finds the comma in front of x. A key with fewer than
                // two commas gives -1 here, and substring or parseInt then throws.
                int first = key.lastIndexOf(',', second - 1);
                return new SimpleChunkLocation(key.substring(0, first), Integer.parseInt(key.substring(first + 1, second)),
                        Integer.parseInt(key.substring(second + 1)));
            });

    public DataHandlerLand() {
        super(ID_HANDLER, new SQLDataHandlerProperties(128));
    }

    @Override
    public SimpleChunkLocation getKey(Land land) {
        // load passes the record key back into the Land constructor as its location, so the two
        // stay the same chunk.
        return land.getLocation();
    }

    @Override
    public void save(SectionableDataSetter s, Land land) {
        s.setUUID("kingdom", land.getKingdomId());
        s.setUUID("claimedBy", land.getClaimedBy());
        s.setLong("since", land.getSince());
        // Only the map values are written. load rebuilds the map keys from each item's own
        // location field.
        s.get("structures").setCollection(land.getStructures().values(), (setter, structure) -> {
            SectionableDataSetter section = setter.createSection();
            // load looks up this style name in StructureRegistry. A style that is later renamed or
            // removed makes the saved structure get skipped with a warning.
            section.setString("style", structure.getStyle().getName());
            section.get("location").setSimpleLocation(structure.getLocation());
            // The item writes its own fields into a separate data section, so they cannot clash
            // with the style and location keys beside it.
            structure.serialize(new SerializationContext<>(section.createSection("data")));
        });
        s.get("turrets").setCollection(land.getTurrets().values(), (setter, turret) -> {
            SectionableDataSetter section = setter.createSection();
            section.setString("style", turret.getStyle().getName());
            section.get("location").setSimpleLocation(turret.getLocation());
            turret.serialize(new SerializationContext<>(section.createSection("data")));
        });
        // Each sign's section holds the owner, the sign and protected-block locations, the type,
        // the password value and two access maps. The map's own keys are not written.
        s.get("protectedBlocks").setCollection(land.getProtectedBlocks().values(), (setter, sign) -> {
            SectionableDataSetter section = setter.createSection();
            section.setUUID("owner", sign.getOwner());
            section.get("location").setSimpleLocation(sign.getLocation());
            section.get("protectedBlock").setSimpleLocation(sign.getProtectedBlock());
            section.setString("type", sign.getProtectionType().name());
            section.setString("password", sign.getPasswordHash());
            writeAccess(section.createSection("players"), sign.getPlayers());
            writeAccess(section.createSection("kingdoms"), sign.getKingdoms());
        });
    }

    /**
     * Each entry becomes a boolean stored under the UUID's text form, and readAccess parses it
     * back with asUUID. An empty map still leaves the empty section created by the caller.
     */
    private static void writeAccess(SectionableDataSetter section, Map<UUID, Boolean> access) {
        access.forEach((id, allowed) -> section.setBoolean(id.toString(), allowed));
    }

    private static Map<UUID, Boolean> readAccess(SectionableDataGetter section) {
        // Returns a new HashMap for each call, so every sign gets its own players map and its own
        // kingdoms map.
        return section.asMap(new HashMap<>(), (map, key, value) -> map.put(key.asUUID(), value.asBoolean()));
    }

    @Override
    public Land load(SectionableDataGetter g, SimpleChunkLocation location) {
        Map<SimpleLocation, Structure> structures = g.get("structures").asCollection(new HashMap<>(), (map, item) -> {
            StructureStyle style = StructureRegistry.getStyle(item.getString("style"));
            // A style whose getType() is null has nothing to build with, so it is treated the same
            // as an unknown name.
            if (style == null || style.getType() == null) {
                KLogger.warn("Skipped a structure of unknown style " + item.getString("style") + " in " + location);
                return;
            }
            SimpleLocation at = item.get("location").asSimpleLocation();
            StructureType type = style.getType();
            // The builder yields an item with its style and location already set, and deserialize
            // then fills in the rest from the data section that serialize wrote. A
            // RuntimeException from either step drops only this entry.
            try {
                Structure structure = type.build(new KingdomItemBuilder<>(style, at));
                type.deserialize(structure, new DeserializationContext<>(item.get("data")));
                // Entries are keyed by the saved location, so when two entries share a location
                // only the later one is kept.
                map.put(at, structure);
            } catch (RuntimeException ex) {
                KLogger.warn("Skipped a structure at " + at + " that could not be read: " + ex);
            }
        });
        // Same steps as for structures, using TurretRegistry and the turret type.
        Map<SimpleLocation, Turret> turrets = g.get("turrets").asCollection(new HashMap<>(), (map, item) -> {
            TurretStyle style = TurretRegistry.getStyle(item.getString("style"));
            if (style == null || style.getType() == null) {
                KLogger.warn("Skipped a turret of unknown style " + item.getString("style") + " in " + location);
                return;
            }
            SimpleLocation at = item.get("location").asSimpleLocation();
            TurretType type = style.getType();
            try {
                Turret turret = type.build(new KingdomItemBuilder<>(style, at));
                type.deserialize(turret, new DeserializationContext<>(item.get("data")));
                map.put(at, turret);
            } catch (RuntimeException ex) {
                KLogger.warn("Skipped a turret at " + at + " that could not be read: " + ex);
            }
        });
        Map<SimpleLocation, ProtectionSign> signs = g.get("protectedBlocks").asCollection(new HashMap<>(), (map, item) -> {
            // ProtectionType.valueOf needs the exact constant name that save wrote with name().
            ProtectionSign sign = new ProtectionSign(item.get("owner").asUUID(), item.get("location").asSimpleLocation(),
                    item.get("protectedBlock").asSimpleLocation(), ProtectionSign.ProtectionType.valueOf(item.getString("type")),
                    item.getString("password"), readAccess(item.get("players")), readAccess(item.get("kingdoms")));
            // Signs are keyed by the block they protect, not by where the sign itself stands.
            map.put(sign.getProtectedBlock(), sign);
        });
        // kingdom and claimedBy are read with asUUID to match setUUID in save. The chunk comes
        // from the record key, not from a field.
        return new Land(location, g.get("kingdom").asUUID(), g.get("claimedBy").asUUID(), g.getLong("since"), structures, turrets, signs);
    }
}
