/*
 * Adds a level change to a resource-point purchase. The cost and player go up to
 * LogResourcePoints, and this class keeps the level before and after. Both levels are stored as
 * ints under "from" and "to" and shown under placeholders of the same names.
 */
package org.renvaro.constants.group.model.logs.purchases;

import java.util.UUID;

import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * A player paying resource points to upgrade something from one level to another.
 */
public abstract class LogKingdomUpgrade extends LogResourcePoints {
    /**
     * Both are zero on a blank entry until deserialize runs, and no ordering between them is
     * enforced.
     */
    private int fromLevel;
    private int toLevel;

    protected LogKingdomUpgrade() {
    }

    /**
     * The cost comes first, matching the parent constructor: (500, player, 2, 3) records an
     * upgrade from level 2 to 3 that cost 500 points.
     */
    protected LogKingdomUpgrade(long resourcePointsCost, UUID player, int fromLevel, int toLevel) {
        super(resourcePointsCost, player);
        this.fromLevel = fromLevel;
        this.toLevel = toLevel;
    }

    public int getFromLevel() {
        return fromLevel;
    }

    public int getToLevel() {
        return toLevel;
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter provider = context.getDataProvider();
        // Reads in the same order serialize writes, after the parent fields that super.deserialize
        // has already read.
        this.fromLevel = provider.get("from").asInt();
        this.toLevel = provider.get("to").asInt();
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter provider = context.getDataProvider();
        provider.setInt("from", fromLevel);
        provider.setInt("to", toLevel);
    }

    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        builder.raw("from", fromLevel);
        builder.raw("to", toLevel);
    }
}
