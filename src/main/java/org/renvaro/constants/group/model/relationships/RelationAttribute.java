package org.renvaro.constants.group.model.relationships;

import java.util.Objects;
import java.util.Set;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.namespace.Namespace;

/**
 * Something a kingdom allows the kingdoms it has a given relation with (build, use, ceasefire...).
 * Each kingdom keeps, for each relation, the attributes it grants; two kingdoms of one nation use
 * the nation's table for {@link KingdomRelation#NATION}.
 */
public class RelationAttribute {
    private final Namespace namespace;

    public RelationAttribute(Namespace namespace) {
        this.namespace = Objects.requireNonNull(namespace);
    }

    public Namespace getNamespace() {
        return namespace;
    }

    /**
     * Whether {@code owner} grants this attribute to {@code other}: a kingdom always has every
     * attribute with itself.
     *
     * @param other the kingdom asking, or null for a player without a kingdom
     * @param owner the kingdom granting it, e.g. the owner of a land; null grants nothing
     */
    public boolean hasAttribute(Kingdom other, Kingdom owner) {
        if (owner == null) return false;
        KingdomRelation relation = owner.getRelationWith(other);
        if (relation == KingdomRelation.SELF) return true;

        Set<RelationAttribute> attributes = null;
        if (relation == KingdomRelation.NATION) {
            Nation nation = owner.getNation();
            if (nation != null) attributes = nation.getAttributes().get(relation);
        }
        if (attributes == null) attributes = owner.getAttributes().get(relation);
        return attributes != null && attributes.contains(this);
    }

    @Override
    public String toString() {
        return namespace.asNormalizedString();
    }
}
