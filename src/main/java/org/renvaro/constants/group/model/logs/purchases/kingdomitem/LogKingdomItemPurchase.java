/*
 * Records the purchase of some amount of one kingdom item style, on top of the resource-point cost
 * and unique id kept by LogResourcePoints. The style is held twice, as an object and as its name.
 * deserialize reads the name and hands it to the subclass's getStyleFromString, so each subclass
 * picks the registry that resolves it. serialize and addEdits fall back to the stored name
 * whenever style is null, so the name still round-trips and still shows in messages.
 */
package org.renvaro.constants.group.model.logs.purchases.kingdomitem;

import java.util.Objects;
import java.util.UUID;

import org.renvaro.constants.group.model.logs.purchases.LogResourcePoints;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;

public abstract class LogKingdomItemPurchase extends LogResourcePoints {
    private KingdomItemStyle<?, ?, ?> style;
    /**
     * Kept beside style so the name can still be written and shown when style is null.
     */
    private String styleName;
    private int amount;

    /**
     * Leaves every field unset; deserialize is expected to fill them afterwards.
     */
    public LogKingdomItemPurchase() {
    }

    public LogKingdomItemPurchase(long resourcePointsCost, UUID uniqueId, KingdomItemStyle<?, ?, ?> style, int amount) {
        super(resourcePointsCost, uniqueId);
        // A null style fails here with a NullPointerException before any field is set, because
        // getName is read on the next line.
        this.style = Objects.requireNonNull(style);
        this.styleName = style.getName();
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);

        SectionableDataGetter provider = context.getDataProvider();
        this.amount = provider.get("amount").asInt();
        this.styleName = provider.get("style").asString();
        // Must follow the read of styleName, since the lookup is keyed by that stored name.
        this.style = getStyleFromString(styleName);
    }

    public KingdomItemStyle<?, ?, ?> getStyle() {
        return style;
    }

    /**
     * Subclasses return the style registered under name; the result may be null, which the null
     * checks in serialize and addEdits allow for.
     */
    protected abstract KingdomItemStyle<?, ?, ?> getStyleFromString(String name);

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter data = context.getDataProvider();

        data.setInt("amount", amount);
        data.setString("style", style == null ? styleName : style.getName());
    }

    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        builder.raw("amount", amount);
        builder.raw("item_style_display_name", style == null ? styleName : style.getDisplayName());
    }
}
