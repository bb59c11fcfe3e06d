/*
 * Keeps the old and new text of a kingdom setting that a player changed. Both values are written
 * as "old" and "new" after the parent's time and player, read back from the same keys, and shown
 * under placeholders of the same names.
 */
package org.renvaro.constants.group.model.logs.misc.renames;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * A player changing a text value of the kingdom (a name, a type...) from one value to another.
 */
public abstract class LogKingdomChangeString extends LogPlayerOperator {
    /**
     * Neither value is set on a blank entry until deserialize runs; the constructor takes both
     * unchecked.
     */
    private String oldValue;
    private String newValue;

    protected LogKingdomChangeString() {
    }

    protected LogKingdomChangeString(UUID by, String oldValue, String newValue) {
        super(by);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter provider = context.getDataProvider();
        // These keys must match the ones serialize writes below; renaming either stops entries
        // that are already stored from loading their values.
        this.oldValue = provider.getString("old");
        this.newValue = provider.getString("new");
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter provider = context.getDataProvider();
        provider.setString("old", oldValue);
        provider.setString("new", newValue);
    }

    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        // The placeholders share the storage key names, so a rename from "North" to "South" gives
        // old North and new South.
        builder.raw("old", oldValue);
        builder.raw("new", newValue);
    }
}
