/*
 * Stores which chunks a player's claim or unclaim touched, on top of the time and player kept by
 * its parents. Serialize writes the set as a collection of chunk locations under "lands" after the
 * parent fields. Deserialize reads the same key back into a new HashSet. addEdits turns the set
 * into a count and a text listing for messages.
 */
package org.renvaro.constants.group.model.logs.lands;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * A player claiming or unclaiming lands.
 */
public abstract class LogKingdomLand extends LogPlayerOperator {
    /**
     * Null on a blank entry until deserialize runs; it must be set before addEdits, which calls
     * size() on it.
     */
    private Set<SimpleChunkLocation> affectedLands;

    protected LogKingdomLand() {
    }

    protected LogKingdomLand(UUID player, Set<SimpleChunkLocation> affectedLands) {
        super(player);
        this.affectedLands = affectedLands;
    }

    public Set<SimpleChunkLocation> getAffectedLands() {
        return affectedLands;
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        // The chunks go into a fresh HashSet, so duplicate stored chunks collapse and the stored
        // order is not kept.
        this.affectedLands = context.getDataProvider().get("lands")
                .asCollection(new HashSet<>(), (set, land) -> set.add(land.asSimpleChunkLocation()));
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        context.getDataProvider().get("lands").setCollection(affectedLands, SectionCreatableDataSetter::setSimpleChunkLocation);
    }

    /**
     * Adds "amount" (the number of lands) and "lands" (the chunks, one per line).
     */
    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        builder.raw("amount", affectedLands.size());
        // Chunks are joined by newlines with none before the first. Two chunks in world w at x 1,
        // z 2 and x 3, z 4 give "w, 1, 2" and "w, 3, 4" on separate lines, in whatever order the
        // set iterates. An empty set gives an empty string and amount 0.
        StringBuilder lands = new StringBuilder();
        for (SimpleChunkLocation land : affectedLands) {
            if (lands.length() != 0) lands.append('\n');
            lands.append(land.getWorld()).append(", ").append(land.getX()).append(", ").append(land.getZ());
        }
        builder.raw("lands", lands.toString());
    }
}
