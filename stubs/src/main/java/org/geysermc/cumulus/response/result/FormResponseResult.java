// Stands in for the Bedrock form library's org.geysermc.cumulus.response.result.FormResponseResult.
package org.geysermc.cumulus.response.result;

import org.geysermc.cumulus.response.FormResponse;

/** The outcome of a sent form: closed without an answer, or a valid response. */
public interface FormResponseResult<R extends FormResponse> {
    boolean isClosed();

    boolean isValid();

    /** The response when valid, else null. */
    R response();
}
