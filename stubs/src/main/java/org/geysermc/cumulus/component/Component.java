// Stands in for the Bedrock form library's org.geysermc.cumulus.component.Component.
package org.geysermc.cumulus.component;

import org.geysermc.cumulus.component.util.ComponentType;

/** A part of a custom form. */
public interface Component {
    ComponentType type();

    String text();
}
