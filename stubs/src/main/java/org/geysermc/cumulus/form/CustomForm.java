// Stands in for the Bedrock form library's org.geysermc.cumulus.form.CustomForm.
package org.geysermc.cumulus.form;

import org.geysermc.cumulus.component.Component;
import org.geysermc.cumulus.form.impl.StandInForm;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.FormResponse;
import org.geysermc.cumulus.util.FormImage;

/** A form of components (labels here) with an icon; the answer submits it. */
public interface CustomForm extends Form {
    static Builder builder() {
        return new StandInForm.CustomBuilder();
    }

    /** Builds a custom form. */
    interface Builder extends FormBuilder<Builder, CustomForm, FormResponse> {
        Builder icon(FormImage image);

        Builder component(Component component);
    }
}
