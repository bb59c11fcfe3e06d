// Stands in for the Bedrock form library's org.geysermc.cumulus.response.FormResponse.
package org.geysermc.cumulus.response;

/** What a player answered to a form. */
public interface FormResponse {
}
