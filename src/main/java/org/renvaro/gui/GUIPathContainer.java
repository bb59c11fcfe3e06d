package org.renvaro.gui;

/**
 * Something that names a GUI definition by its path, e.g. "structures/nexus/nexus".
 */
public interface GUIPathContainer {
    String getGUIPath();
}
