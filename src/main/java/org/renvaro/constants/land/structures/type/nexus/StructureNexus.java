/*
 * Abstract base shared by the nexus structure types; it only passes the type name on to
 * StructureType.
 */
package org.renvaro.constants.land.structures.type.nexus;

import org.renvaro.constants.land.structures.StructureType;

public abstract class StructureNexus extends StructureType {
    public StructureNexus(String name) {
        super(name);
    }
}
