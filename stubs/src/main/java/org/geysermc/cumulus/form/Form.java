// Stands in for the Bedrock form library's org.geysermc.cumulus.form.Form.
package org.geysermc.cumulus.form;

/** A form sent to a Bedrock player. */
public interface Form {
    String title();
}
