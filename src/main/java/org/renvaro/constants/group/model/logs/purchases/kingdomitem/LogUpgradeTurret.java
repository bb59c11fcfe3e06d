/*
 * Upgrade log for turrets. PROVIDER pairs the KINGDOM_TURRET_UPGRADE namespace with a factory that
 * makes an empty instance. The inherited deserialize fills that instance and resolves the stored
 * style name through TurretRegistry. Everything else, including the location, item name and level
 * fields, is handled by LogKingdomItemUpgrade.
 */
package org.renvaro.constants.group.model.logs.purchases.kingdomitem;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.constants.namespace.Namespace;

public class LogUpgradeTurret extends LogKingdomItemUpgrade {

    /**
     * Used by PROVIDER.construct to make an empty log that the inherited deserialize then fills.
     */
    protected LogUpgradeTurret() {
        super();
    }

    static final Namespace TURRET_UPGRADE_NAMESPACE = Namespace.kingdoms("KINGDOM_TURRET_UPGRADE");
    /**
     * getProvider returns this same instance, so every turret upgrade log shares one namespace and
     * factory.
     */
    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {

        @Override
        public final AuditLog construct() {
            return new LogUpgradeTurret();
        }

        @Override
        public final Namespace getNamespace() {
            return TURRET_UPGRADE_NAMESPACE;
        }
    };

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    /**
     * from and to are the levels handed to the parent; style must be non-null: its name is kept
     * for serialize and addEdits.
     */
    public LogUpgradeTurret(long resourcePointsCost, UUID uniqueId, int from, int to, SimpleLocation location, String itemName, KingdomItemStyle<?, ?, ?> style) {
        super(resourcePointsCost, uniqueId, from, to, location, itemName, style);
    }

    @Override
    protected KingdomItemStyle<?, ?, ?> getStyleFromString(String name) {
        // Called from the inherited deserialize with the stored "style" value.
        return TurretRegistry.getStyle(name);
    }
}
