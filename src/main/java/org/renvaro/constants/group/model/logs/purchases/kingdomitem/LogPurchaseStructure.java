/*
 * Purchase log for structures. PROVIDER pairs the KINGDOM_STRUCTURE_PURCHASE namespace with a
 * factory that makes an empty instance. The inherited deserialize then fills that instance and
 * resolves the stored style name through StructureRegistry.
 */
package org.renvaro.constants.group.model.logs.purchases.kingdomitem;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.namespace.Namespace;

public class LogPurchaseStructure extends LogKingdomItemPurchase {

    /**
     * Used by PROVIDER.construct to make an empty log before deserialization.
     */
    protected LogPurchaseStructure() {
        super();
    }

    static final Namespace STRUCTURE_PURCHASE_NAMESPACE = Namespace.kingdoms("KINGDOM_STRUCTURE_PURCHASE");
    /**
     * getProvider returns this same instance, so every log of this type shares one namespace and
     * factory.
     */
    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {

        @Override
        public final AuditLog construct() {
            return new LogPurchaseStructure();
        }

        @Override
        public final Namespace getNamespace() {
            return STRUCTURE_PURCHASE_NAMESPACE;
        }
    };

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    /**
     * Takes amount before style, while the parent constructor takes them the other way round.
     */
    public LogPurchaseStructure(long resourcePointsCost, UUID uniqueId, int amount, KingdomItemStyle<?, ?, ?> style) {
        super(resourcePointsCost, uniqueId, style, amount);
    }

    @Override
    protected KingdomItemStyle<?, ?, ?> getStyleFromString(String name) {
        return StructureRegistry.getStyle(name);
    }
}
