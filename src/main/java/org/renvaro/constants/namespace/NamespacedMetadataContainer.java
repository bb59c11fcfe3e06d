package org.renvaro.constants.namespace;

import java.util.Map;

/**
 * An object that carries extra values keyed by namespace, so add-ons can attach their own data.
 */
public interface NamespacedMetadataContainer {
    Map<Namespace, Object> getMetadata();
}
