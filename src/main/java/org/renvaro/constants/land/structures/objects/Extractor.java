package org.renvaro.constants.land.structures.objects;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * A structure that extracts resource points for its kingdom: "resource-points-per-hour" (an
 * expression of the level) accumulate from the last collection, up to "capacity".
 */
public class Extractor extends Structure {
    private long lastCollected = System.currentTimeMillis();

    public Extractor(StructureStyle style, SimpleLocation location) {
        super(style, location);
    }

    public void setLastCollected(long lastCollected) {
        this.lastCollected = lastCollected;
    }

    /**
     * The resource points extracted since the last collection, for the kingdom.
     */
    public long getExtracted(Kingdom kingdom) {
        double hours = (System.currentTimeMillis() - lastCollected) / 3_600_000d;
        double extracted = hours * eval("resource-points-per-hour", kingdom, level);
        return (long) Math.min(extracted, eval("capacity", kingdom, level));
    }

    /**
     * Gives the extracted resource points to the kingdom and starts a new collection.
     *
     * @return the resource points given
     */
    public long collect(Kingdom kingdom) {
        long extracted = getExtracted(kingdom);
        if (extracted <= 0) return 0;
        kingdom.addResourcePoints(extracted);
        lastCollected = System.currentTimeMillis();
        return extracted;
    }

    @Override
    public MessageBuilder getEdits(Kingdom kingdom) {
        MessageBuilder edits = super.getEdits(kingdom);
        if (kingdom != null) edits.raw("resource_points", getExtracted(kingdom));
        return edits;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        context.getDataProvider().setLong("lastCollected", lastCollected);
    }
}
