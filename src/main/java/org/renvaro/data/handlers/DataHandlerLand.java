package org.renvaro.data.handlers;

import java.util.HashMap;
import java.util.Map;

import org.renvaro.constants.land.Land;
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
 * Stores lands keyed by chunk ("world,x,z"). Each structure and turret is written with its style
 * name and location, and its own data is written and read by the item and its type.
 */
public final class DataHandlerLand extends KeyedDataHandler<SimpleChunkLocation, Land> {
    public static final IdDataTypeHandler<SimpleChunkLocation> ID_HANDLER = new IdDataTypeHandler<>(
            chunk -> chunk.getWorld() + ',' + chunk.getX() + ',' + chunk.getZ(),
            key -> {
                int second = key.lastIndexOf(',');
                int first = key.lastIndexOf(',', second - 1);
                return new SimpleChunkLocation(key.substring(0, first), Integer.parseInt(key.substring(first + 1, second)),
                        Integer.parseInt(key.substring(second + 1)));
            });

    public DataHandlerLand() {
        super(ID_HANDLER, new SQLDataHandlerProperties(128));
    }

    @Override
    public SimpleChunkLocation getKey(Land land) {
        return land.getLocation();
    }

    @Override
    public void save(SectionableDataSetter s, Land land) {
        s.setUUID("kingdom", land.getKingdomId());
        s.setUUID("claimedBy", land.getClaimedBy());
        s.setLong("since", land.getSince());
        s.get("structures").setCollection(land.getStructures().values(), (setter, structure) -> {
            SectionableDataSetter section = setter.createSection();
            section.setString("style", structure.getStyle().getName());
            section.get("location").setSimpleLocation(structure.getLocation());
            structure.serialize(new SerializationContext<>(section.createSection("data")));
        });
        s.get("turrets").setCollection(land.getTurrets().values(), (setter, turret) -> {
            SectionableDataSetter section = setter.createSection();
            section.setString("style", turret.getStyle().getName());
            section.get("location").setSimpleLocation(turret.getLocation());
            turret.serialize(new SerializationContext<>(section.createSection("data")));
        });
    }

    @Override
    public Land load(SectionableDataGetter g, SimpleChunkLocation location) {
        Map<SimpleLocation, Structure> structures = g.get("structures").asCollection(new HashMap<>(), (map, item) -> {
            StructureStyle style = StructureRegistry.getStyle(item.getString("style"));
            if (style == null || style.getType() == null) {
                KLogger.warn("Skipped a structure of unknown style " + item.getString("style") + " in " + location);
                return;
            }
            SimpleLocation at = item.get("location").asSimpleLocation();
            StructureType type = style.getType();
            Structure structure = type.build(new KingdomItemBuilder<>(style, at));
            type.deserialize(structure, new DeserializationContext<>(item.get("data")));
            map.put(at, structure);
        });
        Map<SimpleLocation, Turret> turrets = g.get("turrets").asCollection(new HashMap<>(), (map, item) -> {
            TurretStyle style = TurretRegistry.getStyle(item.getString("style"));
            if (style == null || style.getType() == null) {
                KLogger.warn("Skipped a turret of unknown style " + item.getString("style") + " in " + location);
                return;
            }
            SimpleLocation at = item.get("location").asSimpleLocation();
            TurretType type = style.getType();
            Turret turret = type.build(new KingdomItemBuilder<>(style, at));
            type.deserialize(turret, new DeserializationContext<>(item.get("data")));
            map.put(at, turret);
        });
        return new Land(location, g.get("kingdom").asUUID(), g.get("claimedBy").asUUID(), g.getLong("since"), structures, turrets);
    }
}
