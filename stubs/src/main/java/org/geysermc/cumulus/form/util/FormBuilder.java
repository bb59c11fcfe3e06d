// Stands in for the Bedrock form library's org.geysermc.cumulus.form.util.FormBuilder.
package org.geysermc.cumulus.form.util;

import java.util.function.BiConsumer;

import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.response.FormResponse;
import org.geysermc.cumulus.response.result.FormResponseResult;

/** Builds a form; the result handler gets the form and the player's answer. */
public interface FormBuilder<B extends FormBuilder<B, F, R>, F extends Form, R extends FormResponse> {
    B title(String title);

    B resultHandler(BiConsumer<F, FormResponseResult<R>> resultHandler);

    F build();
}
