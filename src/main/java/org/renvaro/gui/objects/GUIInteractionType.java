package org.renvaro.gui.objects;

/**
 * How an option's slot reacts to clicks: NORMAL runs the option, FREE also lets the player put and take items there.
 */
public enum GUIInteractionType {
    NORMAL, FREE
}
