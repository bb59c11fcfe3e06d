/*
 * Adds a resource-point cost to a player's audit entry. The cost is stored as a long under
 * "resourcePoints" after the parent fields and shown as the "rp" placeholder.
 * LogOutpostItemPurchase and LogKingdomUpgrade extend it.
 */
package org.renvaro.constants.group.model.logs.purchases;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * A player spending the kingdom's resource points.
 */
public abstract class LogResourcePoints extends LogPlayerOperator {
    /**
     * Zero on a blank entry until deserialize runs; the constructor stores the cost exactly as
     * given.
     */
    private long resourcePointsCost;

    protected LogResourcePoints() {
    }

    /**
     * Cost comes before player here, the reverse of the player-first order that
     * LogPlayerOperator's other subclasses use.
     */
    protected LogResourcePoints(long resourcePointsCost, UUID player) {
        super(player);
        this.resourcePointsCost = resourcePointsCost;
    }

    public long getResourcePointsCost() {
        return resourcePointsCost;
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        this.resourcePointsCost = context.getDataProvider().get("resourcePoints").asLong();
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        context.getDataProvider().setLong("resourcePoints", resourcePointsCost);
    }

    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        // The placeholder is named "rp" while the storage key is "resourcePoints", so messages
        // must use the shorter name.
        builder.raw("rp", resourcePointsCost);
    }
}
