// Stands in for the Bedrock form library's org.geysermc.cumulus.form.ModalForm.
package org.geysermc.cumulus.form;

import org.geysermc.cumulus.form.impl.StandInForm;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.FormResponse;

/** A question with two buttons; the answer is button 0 (button1) or 1 (button2). */
public interface ModalForm extends Form {
    static Builder builder() {
        return new StandInForm.ModalBuilder();
    }

    /** Builds a modal form. */
    interface Builder extends FormBuilder<Builder, ModalForm, FormResponse> {
        Builder button1(String text);

        Builder button2(String text);
    }
}
