// Stands in for org.bukkit.attribute.AttributeInstance: one attribute of an entity with its base value (no modifiers).
package org.bukkit.attribute;

public interface AttributeInstance {
    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    double getValue();

    double getDefaultValue();
}
