package org.renvaro.constants.group.model.relationships;

import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespaceRegistry;

/**
 * Every relation attribute groups can grant, the standard ones registered when constructed;
 * add-ons may register their own.
 */
public class RelationAttributeRegistry extends NamespaceRegistry<RelationAttribute> {
    public RelationAttributeRegistry() {
        for (StandardRelationAttribute attribute : StandardRelationAttribute.VALUES) register(attribute);
    }

    @Override
    protected Namespace getNamespace(RelationAttribute entry) {
        return entry.getNamespace();
    }
}
