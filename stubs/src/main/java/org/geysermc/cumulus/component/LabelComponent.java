// Stands in for the Bedrock form library's org.geysermc.cumulus.component.LabelComponent.
package org.geysermc.cumulus.component;

import org.geysermc.cumulus.component.util.ComponentType;

/** A line of text in a custom form. */
public interface LabelComponent extends Component {
    static LabelComponent of(String text) {
        return new LabelComponent() {
            @Override
            public ComponentType type() {
                return ComponentType.LABEL;
            }

            @Override
            public String text() {
                return text;
            }
        };
    }
}
