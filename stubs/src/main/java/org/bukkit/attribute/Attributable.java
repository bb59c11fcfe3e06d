// Stands in for org.bukkit.attribute.Attributable: something with attributes (living entities).
package org.bukkit.attribute;

public interface Attributable {
    AttributeInstance getAttribute(Attribute attribute);
}
