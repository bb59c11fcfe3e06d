package org.renvaro.main;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.renvaro.dependencies.classpath.BootstrapProvider;
import org.renvaro.dependencies.classpath.ClassPathAppender;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * The plug-in's main class, loaded by the server from plugin.yml. It creates and connects the plug-in's parts.
 */
public final class Kingdoms extends JavaPlugin implements BootstrapProvider {
    private static Kingdoms instance;
    private static TaskScheduler taskScheduler;
    /**
     * Strict mode (-Dkingdoms.strict=true) refuses what only a hacked client or an unsupported setup would do.
     */
    private static final boolean STRICT = Boolean.getBoolean("kingdoms.strict");

    public Kingdoms() {
        instance = this;
        taskScheduler = new TaskScheduler(this);
    }

    public static Kingdoms get() {
        return instance;
    }

    public static boolean isLoaded() {
        return instance != null;
    }

    public static boolean isStrict() {
        return STRICT;
    }

    public static TaskScheduler taskScheduler() {
        return taskScheduler;
    }

    public static Path getFolder() {
        return instance.getDataFolder().toPath();
    }

    public static Path getPath(String path) {
        return getFolder().resolve(path);
    }

    @Override
    public void onLoad() {
        getDataFolder().mkdirs();
    }

    @Override
    public void onEnable() {
        getLogger().info("Enabled " + getDescription().getName() + " v" + getDescription().getVersion());
    }

    @Override
    public void onDisable() {
        Bukkit.getScheduler().cancelTasks(this);
        getLogger().info("Disabled");
    }

    @Override
    public void runAsyncLater(Runnable runnable, long time, TimeUnit unit) {
        taskScheduler.asyncLater(java.time.Duration.ofMillis(unit.toMillis(time)), runnable);
    }

    @Override
    public ClassPathAppender getClassPathAppender() {
        return null;
    }

    @Override
    public Path getLibsFolder() {
        return getPath("libs");
    }
}
