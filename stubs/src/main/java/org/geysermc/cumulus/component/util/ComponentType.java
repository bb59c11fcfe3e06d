// Stands in for the Bedrock form library's org.geysermc.cumulus.component.util.ComponentType.
package org.geysermc.cumulus.component.util;

/** The kind of a custom form component. */
public enum ComponentType {
    LABEL
}
