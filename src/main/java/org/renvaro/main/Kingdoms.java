/*
 * The plug-in entry point that the server creates; the constructor puts this instance and its
 * TaskScheduler into static fields that get() and taskScheduler() hand out. onLoad creates the
 * data folder and sets up configuration and languages; onEnable builds the registries, starts the
 * data center and then registers the listeners and managers; onDisable stops the data center, lets
 * chunk snapshot tasks finish if they were started and cancels scheduled tasks. A failing step in
 * onEnable stops the steps after it, which is why onDisable checks what was started.
 */
package org.renvaro.main;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.renvaro.commands.KingdomsCommandHandler;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.managers.ConfigManager;
import org.renvaro.constants.group.model.logs.AuditLogRegistry;
import org.renvaro.constants.group.model.relationships.RelationAttributeRegistry;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.dependencies.classpath.BootstrapProvider;
import org.renvaro.dependencies.classpath.ClassPathAppender;
import org.renvaro.gui.InteractiveGUIManager;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.SimpleMessenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.managers.ChairManager;
import org.renvaro.managers.KingdomItemManager;
import org.renvaro.managers.backup.KingdomsBackup;
import org.renvaro.managers.chat.ChatInputManager;
import org.renvaro.managers.chat.KingdomChatChannelListener;
import org.renvaro.managers.chunkrestoration.ChunkSnapshotManager;
import org.renvaro.managers.chunkrestoration.ChunkSnapshotWatcher;
import org.renvaro.managers.daily.DailyChecksManager;
import org.renvaro.managers.entity.KingdomEntityManager;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.managers.land.LandProtectionManager;
import org.renvaro.managers.land.holograms.KingdomItemHologramManager;
import org.renvaro.managers.network.MetricsLoader;
import org.renvaro.managers.structures.FuelManager;
import org.renvaro.managers.structures.JailManager;
import org.renvaro.managers.structures.KingdomItemBreakListener;
import org.renvaro.managers.structures.RegulatorManager;
import org.renvaro.managers.structures.SiegeManager;
import org.renvaro.managers.teleportation.TpManager;
import org.renvaro.managers.tips.KingdomsTipSystem;
import org.renvaro.managers.turrets.LandTurretCacheOptimizerWatcher;
import org.renvaro.managers.turrets.SoldierManager;
import org.renvaro.managers.turrets.TurretFactory;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.network.UpdateChecker;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * The plug-in's main class, loaded by the server from plugin.yml. It creates and connects the plug-in's parts.
 */
public final class Kingdoms extends JavaPlugin implements BootstrapProvider {
    /**
     * Set in the constructor, so isLoaded is true from construction on, before onLoad; KLogger
     * uses it to choose between the plug-in logger and a named fallback.
     */
    private static Kingdoms instance;
    private static TaskScheduler taskScheduler;
    /**
     * Strict mode (-Dkingdoms.strict=true) refuses what only a hacked client or an unsupported setup would do.
     */
    private static final boolean STRICT = Boolean.getBoolean("kingdoms.strict");
    private AuditLogRegistry auditLogRegistry;
    private RelationAttributeRegistry relationAttributeRegistry;
    /**
     * Stays null until onEnable reaches KingdomsDataCenter.start, so signalFullSave fails with a
     * NullPointerException if called earlier.
     */
    private KingdomsDataCenter dataCenter;
    /**
     * Set once the enable has started ChunkSnapshotManager; after a failed enable it stays unset.
     */
    private boolean chunkSnapshotsStarted;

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
        // Needs the instance; before construction this throws a NullPointerException.
        return instance.getDataFolder().toPath();
    }

    public static Path getPath(String path) {
        return getFolder().resolve(path);
    }

    public KingdomsDataCenter getDataCenter() {
        return dataCenter;
    }

    public AuditLogRegistry getAuditLogRegistry() {
        return auditLogRegistry;
    }

    public RelationAttributeRegistry getRelationAttributeRegistry() {
        return relationAttributeRegistry;
    }

    /**
     * Saves all data now.
     */
    public void signalFullSave() {
        dataCenter.saveAll();
    }

    public void registerEvent(Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, this);
    }

    @Override
    public void onLoad() {
        getDataFolder().mkdirs();
        // Configuration is set up here in onLoad, before onEnable reads options such as the backup
        // interval.
        ConfigManager.init();
        LanguageManager.init();
    }

    @Override
    public void onEnable() {
        // These registries are built before the data center starts, ahead of every listener and
        // manager below.
        auditLogRegistry = new AuditLogRegistry();
        relationAttributeRegistry = new RelationAttributeRegistry();
        ChampionAbility.init();
        StructureRegistry.init();
        TurretRegistry.init();
        dataCenter = KingdomsDataCenter.start();

        ServiceHandler.init();
        new KingdomsCommandHandler(this);
        registerEvent(new InteractiveGUIManager());
        registerEvent(new ChatInputManager());
        new KingdomChatChannelListener(this);
        LandProtectionManager.init();
        registerEvent(new Invasion.Watcher());
        registerEvent(new TpManager());
        ChairManager.init();
        registerEvent(new KingdomItemHologramManager());
        ChunkSnapshotManager.init();
        // Set right after init returns, so a throw inside init leaves it false and onDisable skips
        // finishTasks.
        chunkSnapshotsStarted = true;
        registerEvent(new ChunkSnapshotWatcher());
        registerEvent(new KingdomItemManager());
        registerEvent(new KingdomItemBreakListener());
        registerEvent(new FuelManager());
        registerEvent(new RegulatorManager());
        registerEvent(new SiegeManager());
        JailManager.init();
        registerEvent(new TurretFactory());
        registerEvent(new SoldierManager());
        registerEvent(new LandTurretCacheOptimizerWatcher());
        registerEvent(new KingdomEntityManager(this));
        DailyChecksManager.init();
        // May be null; backups start only for a positive interval, so 0 turns them off.
        Long backupInterval = KingdomsConfig.BACKUPS_INTERVAL.getTimeMillis(TimeUnit.HOURS);
        if (backupInterval != null && backupInterval > 0) new KingdomsBackup(this);
        MetricsLoader.init(this);
        new UpdateChecker();
        // Delayed by 20 ticks, about one second at the normal tick rate, and shows the global tips
        // to the console with an empty context.
        Bukkit.getScheduler().runTaskLater(this, () -> KingdomsTipSystem.getGLOBAL().showTips(new SimpleMessenger(Bukkit.getConsoleSender(), new MessageBuilder())), 20L);
        getLogger().info("Enabled " + getDescription().getName() + " v" + getDescription().getVersion());
    }

    @Override
    public void onDisable() {
        // Null when onEnable failed before or inside KingdomsDataCenter.start.
        if (dataCenter != null) dataCenter.stop();
        if (chunkSnapshotsStarted) ChunkSnapshotManager.finishTasks();
        // Cancels all Bukkit scheduler tasks of this plug-in, including the delayed tip task if it
        // has not run yet.
        Bukkit.getScheduler().cancelTasks(this);
        getLogger().info("Disabled");
    }

    @Override
    public void runAsyncLater(Runnable runnable, long time, TimeUnit unit) {
        // Converts to whole milliseconds, so smaller units are cut off: 500 microseconds becomes a
        // delay of 0.
        taskScheduler.asyncLater(java.time.Duration.ofMillis(unit.toMillis(time)), runnable);
    }

    @Override
    public ClassPathAppender getClassPathAppender() {
        return null;
    }

    @Override
    public Path getLibsFolder() {
        // The libs folder inside the plug-in's data folder.
        return getPath("libs");
    }
}
