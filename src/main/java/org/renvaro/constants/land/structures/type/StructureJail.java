/*
 * Creates jail structures with their spawn point set above the block, rebuilds a stored jail
 * session when data is loaded, and opens a GUI that shows whether the cell is taken. Loading reads
 * the base fields first. Then, only if a "jailed" entry exists, it reads the issuer, period, bail,
 * free hours and start time stored beside it.
 */
package org.renvaro.constants.land.structures.type;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.structures.JailSession;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.land.structures.objects.JailStructure;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.utils.time.TimeRange;

/**
 * Structure type for jails: a cell that /k jail puts a member of its kingdom in. The jailed player
 * is kept just above its block. Its GUI shows who is jailed there.
 */
public class StructureJail extends StructureType {
    public StructureJail() {
        super("jail");
    }

    @Override
    public InteractiveGUI open(KingdomItemGUIContext<Structure> context) {
        Player player = context.getEvent().getPlayer().getPlayer();
        JailStructure jail = (JailStructure) context.getEvent().getKingdomItem();
        Kingdom kingdom = jail.getLand().getKingdom();

        // "jailed" is true exactly when the jail holds a session.
        InteractiveGUI gui = GUIAccessor.prepare(player, "structures/jail", false,
                jail.getEdits(kingdom).raw("jailed", jail.getJailSession() != null));
        if (gui == null) return null;
        return context.finalizeGUI(gui);
    }

    @Override
    public JailStructure build(KingdomItemBuilder<Structure, StructureStyle, StructureType> builder) {
        JailStructure jail = new JailStructure(builder.getStyle(), builder.getLocation());
        // This centres the spawn on the block and puts it one block higher: a jail at (10, 64, -3)
        // spawns at (10.5, 65, -2.5).
        jail.setJailSpawn(builder.getLocation().toBukkitLocation().add(0.5, 1, 0.5));
        return jail;
    }

    /**
     * Restores the stored session, if any, after the base fields.
     */
    @Override
    public void deserialize(Structure item, DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(item, context);
        SectionableDataGetter data = context.getDataProvider();
        SectionableDataGetter jailed = data.get("jailed");
        // With no "jailed" entry the jail stays empty, and the other session keys are not read.
        if (jailed == null) return;

        // "jailPeriod" is read as milliseconds. Each "freeHours" entry is a section whose "from"
        // and "to" strings are parsed by time into one TimeRange.
        JailSession session = new JailSession(jailed.asUUID(), data.get("issuer").asUUID(),
                Duration.ofMillis(data.getLong("jailPeriod")), data.getDouble("bail"),
                data.get("freeHours").asCollection(new ArrayList<>(), (hours, range) ->
                        hours.add(new TimeRange(time(range.getString("from")), time(range.getString("to"))))),
                new ArrayList<>());
        // The stored start time is set after construction, so the session keeps counting from when
        // the player was first jailed.
        session.setSince(data.getLong("jailedSince"));
        ((JailStructure) item).setJailSession(session);
    }

    /**
     * A time stored as "H:m", e.g. "9:5" is 09:05.
     */
    private static LocalTime time(String stored) {
        // Parts after the second one are ignored, so "12:30:15" reads as 12:30. A string with no
        // colon throws ArrayIndexOutOfBoundsException, non-digits throw NumberFormatException, and
        // an hour over 23 makes LocalTime.of throw.
        String[] parts = stored.split(":");
        return LocalTime.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }
}
