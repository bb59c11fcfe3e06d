/*
 * Converts a Kingdom to and from the section tree, keyed by its UUID. save writes the shared group
 * fields through GroupData, then kingdom-only maps as named sections, lands as a collection of
 * chunk locations, and nexus-chest items by slot number. load reads the same keys back and passes
 * them to Kingdom's long constructor in its parameter order. Each key name in save must match its
 * counterpart in load. load calls asMap or asCollection directly on get's result for most
 * sections, so a record must contain them; only nationInvites and joinRequests are checked for
 * absence.
 */
package org.renvaro.data.handlers;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.InviteCode;
import org.renvaro.constants.group.upgradable.Powerup;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomInvite;
import org.renvaro.data.database.dataprovider.IdDataTypeHandler;
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.managers.inviterequests.JoinRequests;
import org.renvaro.managers.inviterequests.PlayerJoinRequestsMeta;

/**
 * Stores kingdoms. Kingdom's rebuild constructor hands its parameters to Group's slots by
 * position, so each group value goes into the parameter at its slot, whatever its name.
 */
public final class DataHandlerKingdom extends KeyedDataHandler<UUID, Kingdom> {
    public DataHandlerKingdom() {
        // 36 is the length of a UUID in canonical text, which is how the id column stores it.
        super(IdDataTypeHandler.UUID, new SQLDataHandlerProperties(36));
    }

    @Override
    public UUID getKey(Kingdom kingdom) {
        return kingdom.getId();
    }

    @Override
    public void save(SectionableDataSetter s, Kingdom kingdom) {
        // Passes the king's id and the configured default member tax equation along with the
        // kingdom.
        GroupData.write(s, kingdom, kingdom.getKingId(), KingdomsConfig.TAX_KINGDOMS_MEMBERS_DEFAULT_EQUATION.getString());
        GroupData.writeLogs(s, kingdom.getLogs());

        SectionableDataSetter challenges = s.createSection("challenges");
        // Challenge ids become section keys as UUID text, and load turns them back with asUUID.
        kingdom.getChallenges().forEach((id, time) -> challenges.setLong(id.toString(), time));

        SectionableDataSetter inviteCodes = s.createSection("inviteCodes");
        kingdom.getInviteCodes().forEach((code, invite) -> {
            // The invite code itself is the section key, and load passes that key back as the
            // code.
            SectionableDataSetter section = inviteCodes.createSection(code);
            section.setLong("createdAt", invite.getCreatedAt());
            section.setLong("expiration", invite.getExpiration());
            section.setUUID("createdBy", invite.getCreatedBy());
            GroupData.writeUUIDs(section, "usedBy", invite.getUsedBy());
            section.setInt("uses", invite.getUses());
        });

        SectionableDataSetter nationInvites = s.createSection("nationInvites");
        kingdom.getNationInvites().forEach((nation, invite) -> {
            // The nation's UUID text is the key; load reads it back with asUUID.
            SectionableDataSetter section = nationInvites.createSection(nation.toString());
            section.setUUID("sender", invite.getSender());
            section.setLong("timestamp", invite.getTimestamp());
            section.setLong("expiration", invite.getExpiration());
        });
        // Join requests are kept as the requesters' ids; a loaded request counts as sent at load time.
        PlayerJoinRequestsMeta joinRequests = new PlayerJoinRequestsMeta(new LinkedHashSet<>(JoinRequests.getJoinRequests(kingdom).keySet()));
        // Written only when shouldSave allows; otherwise "joinRequests" stays absent, and load
        // skips it because it checks for null. load reads this key as a collection of ids.
        if (joinRequests.shouldSave(kingdom)) joinRequests.serialize(kingdom, new SerializationContext<>(s.get("joinRequests")));

        SectionableDataSetter misc = s.createSection("miscUpgrades");
        // Stored under the normalized namespace text, which load parses with Namespace.fromString.
        kingdom.getMiscUpgrades().forEach((ns, level) -> misc.setInt(ns.asNormalizedString(), level));
        SectionableDataSetter powerups = s.createSection("powerups");
        // Enum names are the keys, so renaming a constant makes valueOf throw when older records
        // are loaded.
        kingdom.getPowerups().forEach((powerup, level) -> powerups.setInt(powerup.name(), level));
        SectionableDataSetter champion = s.createSection("championUpgrades");
        kingdom.getChampionUpgrades().forEach((upgrade, level) -> champion.setInt(upgrade.name(), level));

        s.get("lands").setCollection(kingdom.getLandLocations(), (setter, land) -> setter.setSimpleChunkLocation(land));
        s.setString("lore", kingdom.getLore());
        s.setString("championType", kingdom.getChampionType());
        s.setBoolean("pacifist", kingdom.isPacifist());
        // A kingdom without a nation stores JSON null here, which asUUID reads back as null.
        s.setUUID("nation", kingdom.getNationId());
        s.setInt("maxLandsModifier", kingdom.getMaxLandsModifier());
        s.setLong("lastInvasion", kingdom.getLastInvasion());

        SectionableDataSetter chest = s.createSection("nexusChest");
        Inventory inventory = kingdom.getNexusChest();
        // Slots are scanned in order, and empty or air slots are skipped, so a chest with nothing
        // in it stores an empty section.
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType() == Material.AIR) continue;
            SectionableDataSetter section = chest.createSection(String.valueOf(slot));
            section.setString("type", item.getType().name());
            section.setInt("amount", item.getAmount());
            // The short durability is widened to int here and cast back to short in load.
            section.setInt("durability", item.getDurability());
        }
    }

    @Override
    public Kingdom load(SectionableDataGetter g, UUID id) {
        // Absent values read as 0, so a challenge with no stored time loads as 0.
        Map<UUID, Long> challenges = g.get("challenges").asMap(new HashMap<>(), (map, key, value) -> map.put(key.asUUID(), value.asLong()));
        Map<String, InviteCode> inviteCodes = g.get("inviteCodes").asMap(new HashMap<>(), (map, key, value) -> map.put(key.asString(),
                new InviteCode(key.asString(), value.getLong("createdAt"), value.getLong("expiration"), value.get("createdBy").asUUID(),
                        GroupData.readUUIDs(value, "usedBy"), value.getInt("uses"))));
        Map<Namespace, Integer> misc = g.get("miscUpgrades").asMap(new HashMap<>(), (map, key, value) -> map.put(Namespace.fromString(key.asString()), value.asInt()));
        Map<Powerup, Integer> powerups = g.get("powerups").asMap(new EnumMap<>(Powerup.class), (map, key, value) -> map.put(Powerup.valueOf(key.asString()), value.asInt()));
        Map<ChampionUpgrade, Integer> champion = g.get("championUpgrades").asMap(new EnumMap<>(ChampionUpgrade.class), (map, key, value) -> map.put(ChampionUpgrade.valueOf(key.asString()), value.asInt()));
        // Uses a HashSet, so the saved order of lands is not kept and duplicate chunks merge.
        Set<SimpleChunkLocation> lands = g.get("lands").asCollection(new HashSet<>(), (set, getter) -> set.add(getter.asSimpleChunkLocation()));
        Map<Integer, ItemStack> items = g.get("nexusChest").asMap(new HashMap<>(), (map, key, value) -> {
            // An item type name that Material does not know makes valueOf throw, which stops the
            // whole load.
            ItemStack item = new ItemStack(Material.valueOf(value.getString("type")), value.getInt("amount"));
            item.setDurability((short) value.getInt("durability"));
            // The slot key is text in the section, for example "13" becomes slot 13.
            map.put(Integer.parseInt(key.asString()), item);
        });

        // Parameter names are Kingdom's; the comments name the group slot each one fills.
        Kingdom kingdom = new Kingdom(id, GroupData.readRelationshipRequests(g),
                new HashSet<>() /* unused slot */, challenges, inviteCodes, GroupData.readLogs(g), misc, powerups, champion, lands,
                DataHandlerRank.deserializeRanks(g.get("ranks")), GroupData.readRelations(g),
                GroupData.readUUIDs(g, "members") /* members */, g.getString("lore"), g.getString("championType"),
                g.getBoolean("pacifist"), g.get("owner").asUUID(), g.get("nation").asUUID(), g.getString("name"),
                g.getString("tag") /* tag */, g.getString("tax") /* tax */, g.get("nexus").asSimpleLocation(),
                GroupData.readLocation(g, "home"), new HashMap<>() /* book chapters, not kept */, items, g.getString("flag"),
                GroupData.readColor(g), g.getLong("since") /* since */, g.getInt("maxLandsModifier"), g.getDouble("bank"),
                g.getLong("lastInvasion"), g.getLong("resourcePoints") /* resource points */,
                g.getBoolean("publicHome") /* public home */, g.getBoolean("requiresInvite") /* requires invite */,
                g.getBoolean("permanent") /* permanent */, g.getLong("shieldTime") /* shield time */,
                g.getLong("shieldSince") /* shield since */, GroupData.readAttributes(g));
        // Applied after construction through setHidden with a null second argument; a false or
        // missing value leaves the kingdom as the constructor built it.
        if (g.getBoolean("hidden")) kingdom.setHidden(true, null);
        SectionableDataGetter nationInvites = g.get("nationInvites");
        // Optional section; when it is absent, the kingdom keeps whatever nation invites it was
        // built with.
        if (nationInvites != null) kingdom.setNationInvites(nationInvites.asMap(new HashMap<>(), (map, key, value) -> map.put(key.asUUID(),
                new KingdomInvite(value.get("sender").asUUID(), value.getLong("timestamp"), value.getLong("expiration")))));
        SectionableDataGetter joinRequests = g.get("joinRequests");
        // Requests go straight into the map that JoinRequests.getJoinRequests returns for this
        // kingdom, and asCollection's return value is not used.
        if (joinRequests != null) joinRequests.asCollection(JoinRequests.getJoinRequests(kingdom), (map, getter) -> map.put(getter.asUUID(), System.currentTimeMillis()));
        return kingdom;
    }
}
