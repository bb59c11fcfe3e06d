package org.renvaro.dependencies.classpath;

import java.nio.file.Path;

/**
 * Allows dependencies to be appended to the plugin classpath at runtime.
 */
public interface ClassPathAppender extends AutoCloseable {

    /**
     * Append a JAR file to the plugin classpath.
     * 
     * @param file the file
     */
    void addJarToClasspath(Path file);

    /**
     * Closing does nothing by default, so implementations need not override it.
     */
    @Override
    default void close() {}
}
