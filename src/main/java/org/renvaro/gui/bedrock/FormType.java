package org.renvaro.gui.bedrock;

/**
 * The kinds of Bedrock forms a GUI definition's "form-type" names.
 */
public enum FormType {
    MODAL, SIMPLE, CUSTOM
}
