// Stands in for the Bedrock form library's org.geysermc.cumulus.form.SimpleForm.
package org.geysermc.cumulus.form;

import org.geysermc.cumulus.form.impl.StandInForm;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.FormResponse;
import org.geysermc.cumulus.util.FormImage;

/** A list of buttons; the answer is the clicked button's index. */
public interface SimpleForm extends Form {
    static Builder builder() {
        return new StandInForm.SimpleBuilder();
    }

    /** Builds a simple form. */
    interface Builder extends FormBuilder<Builder, SimpleForm, FormResponse> {
        Builder button(String text);

        Builder button(String text, FormImage image);
    }
}
