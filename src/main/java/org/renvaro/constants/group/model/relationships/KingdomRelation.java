package org.renvaro.constants.group.model.relationships;

import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.utils.string.StringUtils;

/**
 * How one kingdom (or nation) stands with another.
 */
public enum KingdomRelation {
    ALLY("&a"),
    TRUCE("&e"),
    ENEMY("&c"),
    NEUTRAL("&7"),
    /** The same group. */
    SELF("&2"),
    /** Two kingdoms of the same nation. */
    NATION("&6");

    private final String color;
    private final MessageObject name;

    KingdomRelation(String color) {
        this.color = color;
        this.name = MessageCompiler.compile(StringUtils.capitalize(name()));
    }

    /**
     * The colour code of the relation, e.g. "&amp;a".
     */
    public String getColor() {
        return color;
    }

    public MessageObject getName() {
        return name;
    }
}
