package org.renvaro.constants.group.upgradable;

import org.bukkit.Bukkit;
import org.renvaro.config.EnumConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespaceRegistry;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.conditions.ConditionProcessor;
import org.renvaro.utils.config.ConfigPath;
import org.renvaro.utils.config.adapters.YamlWithDefaults;
import org.renvaro.utils.compilers.ConditionalCompiler;

/**
 * Upgrades that change what a kingdom may do (more claims, members, turrets...), configured in
 * misc-upgrades.yml. Add-ons may register their own. A negative level is a disabled upgrade of
 * that level.
 */
public class MiscUpgrade implements StandardKingdomUpgrade {
    private static final YamlWithDefaults CONFIG = new YamlWithDefaults("misc-upgrades.yml");
    private static final NamespaceRegistry<MiscUpgrade> REGISTRY = new NamespaceRegistry<MiscUpgrade>() {
        @Override
        protected Namespace getNamespace(MiscUpgrade entry) {
            return entry.getNamespace();
        }
    };

    /** More rows in the nexus chest. */
    public static final MiscUpgrade CHEST_SIZE = new MiscUpgrade(Namespace.kingdoms("CHEST_SIZE"));
    /** More invasions per refresh. */
    public static final MiscUpgrade INVASIONS = new MiscUpgrade(Namespace.kingdoms("INVASIONS"));
    /** A shorter wait before teleporting to an invasion. */
    public static final MiscUpgrade INVASION_TELEPORTATION = new MiscUpgrade(Namespace.kingdoms("INVASION_TELEPORTATION"));
    public static final MiscUpgrade MAX_CLAIMS = new MiscUpgrade(Namespace.kingdoms("MAX_CLAIMS"));
    public static final MiscUpgrade MAX_MEMBERS = new MiscUpgrade(Namespace.kingdoms("MAX_MEMBERS"));
    public static final MiscUpgrade MAX_TURRETS = new MiscUpgrade(Namespace.kingdoms("MAX_TURRETS"));
    /** Guards that defend the nexus. */
    public static final MiscUpgrade NEXUS_GUARDS = new MiscUpgrade(Namespace.kingdoms("NEXUS_GUARDS"));

    private final Namespace namespace;

    /**
     * Creates and registers the upgrade.
     */
    public MiscUpgrade(Namespace namespace) {
        this.namespace = namespace;
        REGISTRY.register(this);
    }

    public static NamespaceRegistry<MiscUpgrade> getRegistry() {
        return REGISTRY;
    }

    private KeyedYamlConfigAccessor option(String key) {
        return new KeyedYamlConfigAccessor(CONFIG, new ConfigPath("{upgrade}", key));
    }

    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getDataName() {
        return namespace.getConfigOptionName();
    }

    @Override
    public EnumConfig getEnabledOption() {
        return option("enabled");
    }

    @Override
    public EnumConfig getScalingOption() {
        return option("scaling");
    }

    @Override
    public EnumConfig getUpgradeCostOption() {
        return option("cost");
    }

    @Override
    public EnumConfig getMaxLevelOption() {
        return option("max-level");
    }

    @Override
    public EnumConfig getDefaultLevelOption() {
        return option("default-level");
    }

    public boolean canBeDisabled() {
        return getOption(option("can-be-disabled")).getBoolean();
    }

    /**
     * Checks the upgrade's "condition" option.
     *
     * @return the message to show when the condition is not met, or null if the upgrade may be bought
     */
    public Messenger getCondition(MessageBuilder builder) {
        ConditionalCompiler.LogicalOperand condition = getOption(option("condition")).getCondition();
        if (condition == null || ConditionProcessor.process(condition, builder)) return null;
        return new LanguageEntryMessenger("upgrades", "misc", getDataName(), "condition");
    }

    /**
     * Runs, as the console, the commands the upgrade lists for the level (option "commands", keyed
     * by level), with the builder's placeholders.
     */
    public void executeCommands(MessageBuilder builder, int level) {
        for (String command : getOption(option("commands")).withProperty(String.valueOf(level)).getStringList()) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), MessageCompiler.compile(command).buildPlain(builder));
        }
    }

    @Override
    public LanguageEntryMessenger getDisplayName() {
        return new LanguageEntryMessenger("upgrades", "misc", getDataName(), "name");
    }

    @Override
    public String toString() {
        return namespace.asNormalizedString();
    }
}
