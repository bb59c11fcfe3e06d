/*
 * Keeps one provider per audit log type, keyed by namespace, so a stored entry can be turned back
 * into an object of the right class. The constructor registers sixteen providers, each taken from
 * the PROVIDER constant of an entry class, and the inherited NamespaceRegistry files each one
 * under whatever the overridden getNamespace returns. A provider's construct() then gives a blank
 * entry whose deserialize fills it from stored data.
 */
package org.renvaro.constants.group.model.logs;

import org.renvaro.constants.group.model.logs.lands.LogKingdomClaim;
import org.renvaro.constants.group.model.logs.lands.LogKingdomInvaded;
import org.renvaro.constants.group.model.logs.lands.LogKingdomUnclaim;
import org.renvaro.constants.group.model.logs.misc.LogGroupShieldPurchaseEvent;
import org.renvaro.constants.group.model.logs.misc.LogKingdomChampionChange;
import org.renvaro.constants.group.model.logs.misc.LogKingdomKick;
import org.renvaro.constants.group.model.logs.misc.LogKingdomKingChange;
import org.renvaro.constants.group.model.logs.misc.LogNexusMove;
import org.renvaro.constants.group.model.logs.misc.challenge.LogKingdomChallenged;
import org.renvaro.constants.group.model.logs.misc.challenge.LogKingdomChallenger;
import org.renvaro.constants.group.model.logs.purchases.LogOutpostItemPurchase;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogPurchaseStructure;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogPurchaseTurret;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogTurretPurchaseAmmo;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogUpgradeStructure;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogUpgradeTurret;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespaceRegistry;

/**
 * The providers of every audit log type, the plug-in's own registered when constructed; stored
 * entries are rebuilt through the provider registered under their namespace.
 */
public class AuditLogRegistry extends NamespaceRegistry<AuditLogProvider> {
    /**
     * A new audit log class must have its PROVIDER added here, or entries of its type have no
     * provider to be rebuilt through.
     */
    public AuditLogRegistry() {
        register(LogKingdomClaim.PROVIDER);
        register(LogKingdomUnclaim.PROVIDER);
        register(LogKingdomInvaded.PROVIDER);
        register(LogKingdomKick.PROVIDER);
        register(LogKingdomKingChange.PROVIDER);
        register(LogKingdomChampionChange.PROVIDER);
        register(LogNexusMove.PROVIDER);
        register(LogGroupShieldPurchaseEvent.PROVIDER);
        register(LogKingdomChallenged.PROVIDER);
        register(LogKingdomChallenger.PROVIDER);
        register(LogOutpostItemPurchase.PROVIDER);
        register(LogPurchaseStructure.PROVIDER);
        register(LogPurchaseTurret.PROVIDER);
        register(LogUpgradeStructure.PROVIDER);
        register(LogUpgradeTurret.PROVIDER);
        register(LogTurretPurchaseAmmo.PROVIDER);
    }

    /**
     * The key is taken from the provider itself, so one namespace constant per entry class serves
     * as both the stored type and the lookup key.
     */
    @Override
    protected Namespace getNamespace(AuditLogProvider entry) {
        return entry.getNamespace();
    }
}
