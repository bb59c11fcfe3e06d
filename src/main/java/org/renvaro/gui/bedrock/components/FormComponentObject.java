package org.renvaro.gui.bedrock.components;

import org.geysermc.cumulus.component.Component;
import org.geysermc.cumulus.component.util.ComponentType;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * One component of a Bedrock form definition, built anew for each player's placeholders.
 */
public abstract class FormComponentObject {
    public abstract ComponentType getType();

    public abstract Component build(MessageBuilder builder);
}
