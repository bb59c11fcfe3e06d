package org.renvaro.gui.objects;

/**
 * An option of a GUI definition: a plain {@link GUIOptionObject} or a {@link ConditionalGUIOptionObject} that picks one.
 */
public interface GUIOptionBuilder {
}
