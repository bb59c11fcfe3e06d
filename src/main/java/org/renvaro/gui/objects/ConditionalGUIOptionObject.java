package org.renvaro.gui.objects;

import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.ConditionalCompiler.LogicalOperand;
import org.renvaro.utils.conditions.ConditionProcessor;
import org.renvaro.utils.config.ConfigSection;

import java.util.ArrayList;
import java.util.List;

/**
 * An option with variants under "conditions": each variant has a "condition" and its own option keys (its slots
 * default to the main option's). The first variant whose condition holds is shown, else the main option.
 */
public class ConditionalGUIOptionObject implements GUIOptionBuilder {
    private final GUIOptionObject mainObject;
    private final List<LogicalOperand> conditions = new ArrayList<>();
    private final List<GUIOptionObject> variants = new ArrayList<>();

    public ConditionalGUIOptionObject(GUIOptionObject mainObject, ConfigSection conditionsSection) {
        this.mainObject = mainObject;
        for (ConfigSection variant : conditionsSection.getSections().values()) {
            conditions.add(ConditionalCompiler.compile(variant.getString("condition")).evaluate());
            variants.add(new GUIOptionObject(variant, mainObject.getSlots()));
        }
    }

    public GUIOptionObject getMainObject() {
        return mainObject;
    }

    public GUIOptionObject getOption(PlaceholderContextProvider context) {
        for (int i = 0; i < conditions.size(); i++) {
            if (ConditionProcessor.process(conditions.get(i), context)) return variants.get(i);
        }
        return mainObject;
    }
}
