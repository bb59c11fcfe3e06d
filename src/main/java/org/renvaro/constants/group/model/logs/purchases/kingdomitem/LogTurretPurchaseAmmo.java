/*
 * Records a purchase of ammo for one turret: the fill type, the turret's location, its style name,
 * and the ammo count before and after, on top of the cost and id kept by LogResourcePoints. Unlike
 * the kingdom item logs, it stores only the style name and resolves it through TurretRegistry each
 * time addEdits runs. PROVIDER pairs the KINGDOM_TURRET_PURCHASE_AMMO namespace with a factory
 * that makes an empty instance, which deserialize then fills. serialize and deserialize use the
 * same keys: fillType, style, location, oldAmount and newAmount.
 */
package org.renvaro.constants.group.model.logs.purchases.kingdomitem;

import com.google.common.base.Enums;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.purchases.LogResourcePoints;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.events.items.turrets.TurretAmmoFillEvent.FillType;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.LocationUtils;

public class LogTurretPurchaseAmmo extends LogResourcePoints {

    private FillType fillType;
    private SimpleLocation location;
    /**
     * Only the name is kept and no style object is stored.
     */
    private String styleName;
    /**
     * Ammo counts before and after the purchase; for example, oldAmount 10 and newAmount 50 render
     * as old_amount 10 and new_amount 50.
     */
    private int oldAmount, newAmount;

    /**
     * Used by PROVIDER.construct to make an empty log before deserialization.
     */
    protected LogTurretPurchaseAmmo() {
        super();
    }

    static final Namespace TURRET_PURCHASE_AMMO_NAMESPACE = Namespace.kingdoms("KINGDOM_TURRET_PURCHASE_AMMO");
    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {

        @Override
        public final AuditLog construct() {
            return new LogTurretPurchaseAmmo();
        }

        @Override
        public final Namespace getNamespace() {
            return TURRET_PURCHASE_AMMO_NAMESPACE;
        }
    };

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);

        SectionableDataGetter provider = context.getDataProvider();
        // Maps the stored constant name back to a FillType; a name that matches no constant leaves
        // the Optional absent, and get then throws, so deserialize fails instead of leaving
        // fillType null.
        this.fillType = Enums.getIfPresent(FillType.class, provider.get("fillType").asString()).get();
        this.styleName = provider.get("style").asString();
        this.location = provider.get("location").asSimpleLocation();
        this.oldAmount = provider.get("oldAmount").asInt();
        this.newAmount = provider.get("newAmount").asInt();
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);

        SectionableDataSetter provider = context.getDataProvider();
        // Written as the enum constant's name so that the lookup in deserialize finds the same
        // constant.
        provider.setString("fillType", fillType.name());
        provider.setString("style", styleName);
        provider.get("location").setSimpleLocation(location);
        provider.setInt("oldAmount", oldAmount);
        provider.setInt("newAmount", newAmount);
    }

    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        // Merges the location's placeholders, built with an empty prefix, straight into this
        // message instead of nesting them in a language entry.
        builder.inheritPlaceholders(LocationUtils.getLocationEdits(location, ""));
        // Resolves the style by name every time a message is built, so the display name comes from
        // the registry as it stands then.
        builder.raw("style", TurretRegistry.getStyle(styleName).getDisplayName());
        builder.raw("old_amount", oldAmount);
        builder.raw("new_amount", newAmount);
    }

    /**
     * Reads only the style's name, so style must be non-null.
     */
    public LogTurretPurchaseAmmo(long resourcePointsCost, UUID uniqueId, FillType fillType, SimpleLocation location, TurretStyle style, int oldAmount, int newAmount) {
        super(resourcePointsCost, uniqueId);
        this.fillType = fillType;
        this.location = location;
        this.styleName = style.getName();
        this.oldAmount = oldAmount;
        this.newAmount = newAmount;
    }
}
