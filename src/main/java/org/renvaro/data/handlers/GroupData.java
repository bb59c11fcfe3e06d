/*
 * Save and load helpers for the state that kingdoms and nations share. write puts all the shared
 * Group fields into a setter, and each read method pulls one part back out so a handler can pass
 * it to its constructor; key names on both sides must match. Relations, requests and attributes
 * are stored as maps keyed by UUID or enum name. Locations, colors and tax use null for an absent
 * value. Audit logs are rebuilt through the provider registered for their type, and unknown or
 * broken entries are logged and skipped.
 */
package org.renvaro.data.handlers;

import java.awt.Color;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.KingdomRelationshipRequest;
import org.renvaro.constants.group.model.relationships.RelationAttribute;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;

/**
 * The state kingdoms and nations share, written under the names of Group's rebuild slots.
 */
final class GroupData {
    private GroupData() {
    }

    /**
     * @param owner      the king (kingdom) or capital kingdom (nation)
     * @param defaultTax the configured tax equation; a tax equal to it is written as none
     */
    static void write(SectionableDataSetter s, Group group, UUID owner, String defaultTax) {
        s.setUUID("owner", owner);
        s.setString("name", group.getName());
        s.setString("tag", group.getTag());
        String tax = group.getTaxOrDefault();
        // Objects.equals also handles a null tax or default. When the tax equals the default
        // equation string, the field is stored as null, and the handler's load then passes null as
        // the tax.
        s.setString("tax", Objects.equals(tax, defaultTax) ? null : tax);
        DataHandlerRank.serializeRanks(group.getRanks(), s.createSection("ranks"));
        s.setLong("since", group.getSince());
        s.setLong("resourcePoints", group.getResourcePoints());
        s.setDouble("bank", group.getBank());
        s.setBoolean("publicHome", group.isHomePublic());
        s.setBoolean("requiresInvite", group.requiresInvite());
        s.setBoolean("permanent", group.isPermanent());
        s.setBoolean("hidden", group.isHidden());
        s.setLong("shieldSince", group.getShieldSince());
        s.setLong("shieldTime", group.getShieldTime());
        s.get("nexus").setSimpleLocation(group.getNexus());
        writeLocation(s, "home", group.getHome());
        s.setString("flag", group.getFlag());
        // A missing color is written as a null string, which readColor detects through asString.
        // Otherwise getRGB stores the packed ARGB int, alpha included.
        if (group.getColor() == null) s.setString("color", null);
        else s.setInt("color", group.getColor().getRGB());
        writeUUIDs(s, "members", group.getMembers());

        SectionableDataSetter relations = s.createSection("relations");
        // Each relation is stored under the other group's UUID as the enum constant name, and
        // readRelations reads it back with KingdomRelation.valueOf.
        group.getRelations().forEach((id, relation) -> relations.setString(id.toString(), relation.name()));

        SectionableDataSetter requests = s.createSection("relationshipRequests");
        group.getRelationshipRequests().forEach((id, request) -> {
            // Each request gets its own section, named by the UUID key of the requests map.
            SectionableDataSetter section = requests.createSection(id.toString());
            section.setString("relation", request.getRelation().name());
            section.setUUID("sender", request.getSender());
            section.setLong("expiration", request.getExpiration());
        });

        SectionableDataSetter attributes = s.createSection("attributes");
        // The attributes of each relation are written as normalized namespace strings under the
        // relation's name.
        group.getAttributes().forEach((relation, set) -> attributes.get(relation.name())
                .setCollection(set, (setter, attribute) -> setter.setString(attribute.getNamespace().asNormalizedString())));
    }

    static Color readColor(SectionableDataGetter g) {
        SectionableDataGetter color = g.get("color");
        // Treats both a missing field and a stored null as no color. new Color(rgb, true) keeps
        // the alpha that getRGB wrote; for example, opaque red 0xFFFF0000 reads back opaque.
        return color == null || color.asString() == null ? null : new Color(color.asInt(), true);
    }

    static Map<UUID, KingdomRelation> readRelations(SectionableDataGetter g) {
        return g.get("relations").asMap(new HashMap<>(), (map, key, value) -> map.put(key.asUUID(), KingdomRelation.valueOf(value.asString())));
    }

    static Map<UUID, KingdomRelationshipRequest> readRelationshipRequests(SectionableDataGetter g) {
        return g.get("relationshipRequests").asMap(new HashMap<>(), (map, key, value) -> map.put(key.asUUID(),
                new KingdomRelationshipRequest(KingdomRelation.valueOf(value.getString("relation")),
                        value.get("sender").asUUID(), value.getLong("expiration"))));
    }

    static Map<KingdomRelation, Set<RelationAttribute>> readAttributes(SectionableDataGetter g) {
        // The EnumMap holds relations in enum order. A key that is not a KingdomRelation constant
        // makes valueOf throw.
        return g.get("attributes").asMap(new EnumMap<>(KingdomRelation.class), (map, key, value) -> {
            Set<RelationAttribute> set = value.asCollection(new HashSet<>(), (attributes, getter) -> {
                // Looks the attribute up in the running plugin's registry, so an attribute that is
                // not registered when groups load is dropped.
                RelationAttribute attribute = Kingdoms.get().getRelationAttributeRegistry().getRegistered(Namespace.fromString(getter.asString()));
                if (attribute != null) attributes.add(attribute);
            });
            map.put(KingdomRelation.valueOf(key.asString()), set);
        });
    }

    static void writeUUIDs(SectionableDataSetter s, String key, Set<UUID> ids) {
        s.get(key).setCollection(ids, (setter, id) -> setter.setUUID(id));
    }

    static Set<UUID> readUUIDs(SectionableDataGetter g, String key) {
        return g.get(key).asCollection(new HashSet<>(), (set, getter) -> set.add(getter.asUUID()));
    }

    static void writeLocation(SectionableDataSetter s, String key, Location location) {
        // A null location is stored as a null value rather than a section, and readLocation tells
        // the two apart by whether x is present.
        if (location == null) {
            s.setString(key, null);
            return;
        }
        SectionableDataSetter section = s.createSection(key);
        // A location without a world still keeps its coordinates, with a null world name.
        section.setString("world", location.getWorld() == null ? null : location.getWorld().getName());
        section.setDouble("x", location.getX());
        section.setDouble("y", location.getY());
        section.setDouble("z", location.getZ());
        section.setDouble("yaw", location.getYaw());
        section.setDouble("pitch", location.getPitch());
    }

    static Location readLocation(SectionableDataGetter g, String key) {
        SectionableDataGetter section = g.get(key);
        // Checking for x makes a null stored under the key read as no location.
        if (section == null || section.get("x") == null) return null;
        String world = section.getString("world");
        // Bukkit.getWorld returns null for a world that is not loaded, which gives a Location with
        // no world. Yaw and pitch were stored as doubles and are narrowed back to float.
        return new Location(world == null ? null : Bukkit.getWorld(world), section.getDouble("x"), section.getDouble("y"), section.getDouble("z"),
                (float) section.getDouble("yaw"), (float) section.getDouble("pitch"));
    }

    /**
     * Each entry is written with the namespace of its provider, which rebuilds it on load.
     */
    static void writeLogs(SectionableDataSetter s, LinkedList<AuditLog> logs) {
        // Entries are written in list order, and readLogs adds them to a LinkedList in the order
        // they are read.
        s.get("logs").setCollection(logs, (setter, log) -> {
            SectionableDataSetter section = setter.createSection();
            section.setString("type", log.getProvider().getNamespace().asNormalizedString());
            log.serialize(new SerializationContext<>(section.createSection("data")));
        });
    }

    static LinkedList<AuditLog> readLogs(SectionableDataGetter g) {
        return g.get("logs").asCollection(new LinkedList<>(), (logs, getter) -> {
            Namespace type = Namespace.fromString(getter.getString("type"));
            // The provider must be registered before groups load, or the entry is dropped.
            AuditLogProvider provider = Kingdoms.get().getAuditLogRegistry().getRegistered(type);
            if (provider == null) {
                KLogger.warn("Skipped an audit log of unknown type " + type);
                return;
            }
            // A broken entry is skipped instead of failing the whole group.
            try {
                // construct gives a blank log, which deserialize fills from the data section
                // written by serialize.
                AuditLog log = provider.construct();
                log.deserialize(new DeserializationContext<>(getter.get("data")));
                logs.add(log);
            } catch (RuntimeException ex) {
                KLogger.warn("Skipped an audit log of type " + type + " that could not be read: " + ex);
            }
        });
    }
}
