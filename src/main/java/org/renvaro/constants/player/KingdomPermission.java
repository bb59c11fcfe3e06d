package org.renvaro.constants.player;

import org.renvaro.constants.namespace.Namespace;

/**
 * A permission that a rank may grant to its holders.
 */
public interface KingdomPermission {
    Namespace getNamespace();
}
