package org.renvaro.gui.bedrock.components;

import org.renvaro.gui.bedrock.FormBuilderObject;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.utils.config.ConfigSection;

/**
 * Reads a form component section: "type" (button or label; buttons by default outside custom forms, labels in
 * them), "text" and an optional "icon".
 */
public final class FormComponentParser {
    private FormComponentParser() {}

    public static FormComponentObject parse(ConfigSection section, boolean notCustomForm) {
        String type = section.getString("type");
        boolean button = type == null ? notCustomForm : type.equalsIgnoreCase("button");
        if (!button) return new LabelObject(MessageCompiler.compile(section.getString("text")));
        String icon = section.getString("icon");
        return new ButtonObject(MessageCompiler.compile(section.getString("text")), FormBuilderObject.Companion.detectImageType(icon), icon);
    }
}
