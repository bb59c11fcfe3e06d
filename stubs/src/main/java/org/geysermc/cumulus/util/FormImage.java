// Stands in for the Bedrock form library's org.geysermc.cumulus.util.FormImage.
package org.geysermc.cumulus.util;

/** An image on a form or a button: a resource pack path or a URL. */
public interface FormImage {
    Type type();

    String data();

    static FormImage of(Type type, String data) {
        return new FormImage() {
            @Override
            public Type type() {
                return type;
            }

            @Override
            public String data() {
                return data;
            }

            @Override
            public String toString() {
                return type.name().toLowerCase() + ':' + data;
            }
        };
    }

    /** Where the image comes from. */
    enum Type {
        PATH, URL
    }
}
