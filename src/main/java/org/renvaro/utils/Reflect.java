package org.renvaro.utils;

public final class Reflect {
    private Reflect() {
    }

    /**
     * The class is looked up without being initialized.
     */
    public static boolean classExists(String className) {
        try {
            Class.forName(className, false, Reflect.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
