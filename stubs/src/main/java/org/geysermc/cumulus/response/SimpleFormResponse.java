// Stands in for the Bedrock form library's org.geysermc.cumulus.response.SimpleFormResponse.
package org.geysermc.cumulus.response;

/** The answer to a simple form: the clicked button. */
public interface SimpleFormResponse extends FormResponse {
    int clickedButtonId();
}
