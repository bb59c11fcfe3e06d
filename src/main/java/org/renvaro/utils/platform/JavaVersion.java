package org.renvaro.utils.platform;

/**
 * The major version of the running Java runtime.
 */
public final class JavaVersion {
    private static final int VERSION = Runtime.version().feature();

    private JavaVersion() {
    }

    public static int getVersion() {
        return VERSION;
    }

    /**
     * True when the running Java is at least the given major version.
     */
    public static boolean supports(int majorVersion) {
        return VERSION >= majorVersion;
    }
}
