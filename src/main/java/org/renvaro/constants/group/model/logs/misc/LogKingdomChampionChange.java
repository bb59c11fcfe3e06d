/*
 * Logs a change of the kingdom champion as an old and a new string, reusing the storage and
 * message handling of LogKingdomChangeString. The only thing that sets it apart is the
 * KINGDOM_CHAMPION_CHANGE namespace, which it exposes through PROVIDER and getProvider.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.misc.renames.LogKingdomChangeString;
import org.renvaro.constants.namespace.Namespace;

public class LogKingdomChampionChange extends LogKingdomChangeString {
    static final Namespace namespace = Namespace.kingdoms("KINGDOM_CHAMPION_CHANGE");

    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {
        @Override
        public final AuditLog construct() {
            return new LogKingdomChampionChange();
        }

        @Override
        public final Namespace getNamespace() {
            return namespace;
        }
    };

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    protected LogKingdomChampionChange() {
    }

    /**
     * The UUID of whoever made the change is passed on unchanged, together with both names.
     */
    public LogKingdomChampionChange(UUID by, String oldName, String newName) {
        super(by, oldName, newName);
    }
}
