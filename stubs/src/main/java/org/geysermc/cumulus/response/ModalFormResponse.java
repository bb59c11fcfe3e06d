// Stands in for the Bedrock form library's org.geysermc.cumulus.response.ModalFormResponse.
package org.geysermc.cumulus.response;

/** The answer to a modal form: button 0 (button1) or 1 (button2). */
public interface ModalFormResponse extends FormResponse {
    int clickedButtonId();
}
