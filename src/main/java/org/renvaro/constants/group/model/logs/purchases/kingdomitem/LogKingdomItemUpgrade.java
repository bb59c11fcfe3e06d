/*
 * Records the upgrade of one placed kingdom item from level from to level to at a location, on top
 * of the cost, id and levels that LogKingdomUpgrade keeps. Like the purchase log, it keeps the
 * style object and its name, and resolves the name through the subclass's getStyleFromString
 * during deserialize. The item name is optional in stored data: deserialize overwrites itemName
 * only when a "name" value is present. addEdits turns the location into a localized entry and
 * exposes the item name and style display name as placeholders.
 */
package org.renvaro.constants.group.model.logs.purchases.kingdomitem;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.purchases.LogKingdomUpgrade;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.compiler.builders.LanguageEntryWithContext;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.LocationUtils;

public abstract class LogKingdomItemUpgrade extends LogKingdomUpgrade {
    private SimpleLocation location;
    private String itemName;
    private KingdomItemStyle<?, ?, ?> style;
    private String styleName;

    public LogKingdomItemUpgrade() {}

    public LogKingdomItemUpgrade(long resourcePointsCost, UUID uniqueId, int from, int to, SimpleLocation location, String itemName, KingdomItemStyle<?, ?, ?> style) {
        super(resourcePointsCost, uniqueId, from, to);
        this.location = location;
        this.itemName = itemName;
        this.style = style;
        // style is not checked, but its name is read here, so a null style throws a
        // NullPointerException during construction.
        this.styleName = style.getName();
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);

        SectionableDataGetter provider = context.getDataProvider();
        // The parent's deserialize runs first, so its cost, id and levels are read before these
        // fields.
        this.location = provider.get("location").asSimpleLocation();

        this.styleName = provider.get("style").asString();
        this.style = getStyleFromString(styleName);
        String name;
        // With no stored name, itemName keeps its current value, which is null on an instance made
        // by the no-arg constructor.
        if ((name = provider.get("name").asString()) != null) this.itemName = name;
    }

    protected abstract KingdomItemStyle<?, ?, ?> getStyleFromString(String name);

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);

        SectionableDataSetter provider = context.getDataProvider();
        provider.get("location").setSimpleLocation(location);
        provider.setString("name", itemName);
        // Falls back to the stored name when the style no longer exists.
        provider.setString("style", style == null ? styleName : style.getName());
    }

    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        // Wraps the location's placeholders, built with an empty prefix, in the LOCATIONS_NORMAL
        // entry so the whole location renders as one value.
        builder.raw("location", new LanguageEntryWithContext(KingdomsLang.LOCATIONS_NORMAL, LocationUtils.getLocationEdits(location, "")));
        // Goes through parse rather than raw, unlike the other values set here.
        builder.parse("item_name", itemName);
        builder.raw("item_style_display_name", style == null ? styleName : style.getDisplayName());
    }
}
