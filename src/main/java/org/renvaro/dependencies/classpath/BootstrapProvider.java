/*
 * Lifecycle hooks for the plugin bootstrap, plus access to delayed async tasks, runtime classpath
 * loading, the libraries folder and the logger.
 */
package org.renvaro.dependencies.classpath;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Represents the main plugin bootstrap.
 */
public interface BootstrapProvider {
    void onLoad();

    void onEnable();

    void onDisable();

    void runAsyncLater(final Runnable runnable, long time, TimeUnit unit);

    ClassPathAppender getClassPathAppender();

    Path getLibsFolder();

    Logger getLogger();
}
