/*
 * Maps each option of the plug-in's YAML files to its dotted path and reads it on demand.
 * Constants of the outer enum and of Claims, ProtectionSigns, Ranks, Relations, ResourcePoints and
 * Turrets resolve against config.yml; Structures, Chat, Invasions and ChampionUpgrades use their
 * own files. Each constant builds a KeyedYamlConfigAccessor the first time getManager is called
 * and keeps it, and the typed getters of the outer enum delegate to that accessor. Static helpers
 * pick the nearest numeric level key of a level-keyed section and test a world against the
 * disabled-worlds list.
 */
package org.renvaro.config;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.utils.config.ConfigPath;
import org.renvaro.utils.config.adapters.YamlResource;
import org.renvaro.utils.config.adapters.YamlWithDefaults;

/**
 * The options of the main config (config.yml), each bound to its path, with the option groups of
 * the other config files as nested enums and the config files themselves as static holders.
 */
public enum KingdomsConfig implements EnumConfig {
    /**
     * Paths are relative to the root of config.yml and split at every dot, so
     * announcements.create-nation is the key create-nation inside the announcements section. A key
     * that itself contains a dot cannot be addressed this way.
     */
    ANNOUNCEMENTS_CREATE_NATION("announcements.create-nation"),
    ANNOUNCEMENTS_KING("announcements.king"),
    ANNOUNCEMENTS_RENAME("announcements.rename"),

    /**
     * If these are read through getTimeMillis(), a bare number counts as seconds, so an interval
     * of 3600 gives 3600000 ms.
     */
    BACKUPS_DELETE_BACKUPS_OLDER_THAN("backups.delete-backups-older-than"),
    BACKUPS_ENABLED_CHUNK_SNAPSHOTS("backups.enabled.chunk-snapshots"),
    BACKUPS_ENABLED_CONFIGS("backups.enabled.configs"),
    BACKUPS_ENABLED_DATA("backups.enabled.data"),
    BACKUPS_FOLDER("backups.folder"),
    BACKUPS_IGNORE_TODAYS_BACKUP("backups.ignore-todays-backup"),
    BACKUPS_INTERVAL("backups.interval"),

    CREATION_KINGDOMS_NEWBIE_PROTECTION("creation.kingdoms.newbie-protection"),
    CREATION_NATIONS_NEWBIE_PROTECTION("creation.nations.newbie-protection"),
    CREATION_NATIONS_SOUND("creation.nations.sound"),

    DATABASE_TABLES_KINGDOMS("database.tables.kingdoms"),
    DATABASE_TABLES_LANDS("database.tables.lands"),
    DATABASE_TABLES_MAILS("database.tables.mails"),
    DATABASE_TABLES_NATIONS("database.tables.nations"),
    DATABASE_TABLES_PLAYERS("database.tables.players"),

    /**
     * A path with no dot becomes a single key at the root of config.yml.
     */
    DEBUG("debug"),

    DISBAND_ANNOUNCE("disband.announce"),
    DISBAND_CONFIRM("disband.confirm"),
    DISBAND_CONFIRMATION_EXPIRATION("disband.confirmation-expiration"),
    DISBAND_USE_GUI("disband.use-gui"),

    /**
     * Amounts such as the deposit minimum keep their fraction only through getDouble; getInt would
     * cut 2.75 down to 2.
     */
    ECONOMY_BANK_DEPOSIT_ENABLED("economy.bank.deposit.enabled"),
    ECONOMY_BANK_DEPOSIT_MIN("economy.bank.deposit.min"),
    ECONOMY_BANK_LIMIT_KINGDOMS("economy.bank.limit.kingdoms"),
    ECONOMY_BANK_LIMIT_NATIONS("economy.bank.limit.nations"),
    ECONOMY_BANK_WITHDRAW_ENABLED("economy.bank.withdraw.enabled"),
    ECONOMY_BANK_WITHDRAW_MIN("economy.bank.withdraw.min"),
    ECONOMY_COSTS_CREATE_NATION("economy.costs.create-nation"),
    ECONOMY_COSTS_RENAME_NATION("economy.costs.rename-nation"),
    ECONOMY_COSTS_TAG_KINGDOM("economy.costs.tag-kingdom"),
    ECONOMY_CREATE_CONFIRMATION("economy.create-confirmation"),

    FLAG_COOLDOWN("flag.cooldown"),
    FLAG_LINKS_BLACKLIST("flag.links.blacklist"),
    FLAG_LINKS_CONTAINS("flag.links.contains"),
    FLAG_LINKS_REGEX("flag.links.regex"),
    FLAG_SIZE_LIMIT_HEIGHT("flag.size-limit.height"),
    FLAG_SIZE_LIMIT_WIDTH("flag.size-limit.width"),

    HOLOGRAM_UPDATE_TICKS("hologram-update-ticks"),

    /**
     * Read by the nation setspawn command: when true, the spawn must stand in a chunk claimed by
     * the player's own kingdom.
     */
    HOME_CLAIMED("home.claimed"),
    HOME_SET_ON_CREATE("home.set-on-create"),

    INVITATIONS_CODES_GENERATOR_CHARACTERS("invitations.codes.generator.characters"),
    INVITATIONS_CODES_GENERATOR_LENGTH_MAX("invitations.codes.generator.length.max"),
    INVITATIONS_CODES_GENERATOR_LENGTH_MIN("invitations.codes.generator.length.min"),

    KINGDOM_FLY_ENABLED("kingdom-fly.enabled"),

    MAX_MEMBERS_KINGDOMS("max-members.kingdoms"),
    MAX_MEMBERS_NATIONS("max-members.nations"),

    NATION_NAME_ALLOW_DUPLICATE_NAMES("nation-name.allow-duplicate-names"),
    NATION_NAME_ALLOW_NON_ENGLISH("nation-name.allow-non-english"),
    NATION_NAME_ALLOW_NUMBERS("nation-name.allow-numbers"),
    NATION_NAME_ALLOW_SPACES("nation-name.allow-spaces"),
    NATION_NAME_ALLOW_SYMBOLS("nation-name.allow-symbols"),
    NATION_NAME_BLACKLISTED_NAMES("nation-name.blacklisted-names"),
    NATION_NAME_CASE_SENSITIVE("nation-name.case-sensitive"),
    NATION_NAME_IGNORE_COLORS("nation-name.ignore-colors"),
    NATION_NAME_MAX_LENGTH("nation-name.max-length"),
    NATION_NAME_MIN_LENGTH("nation-name.min-length"),
    NATION_NAME_RENAMING_COOLDOWN("nation-name.renaming-cooldown"),

    NEXUS_ACTIONBAR_ENABLED("nexus.actionbar.enabled"),
    NEXUS_ACTIONBAR_KEEP("nexus.actionbar.keep"),
    NEXUS_ALLOW_REMOVAL("nexus.allow-removal"),
    NEXUS_BREAK_COOLDOWN("nexus.break.cooldown"),
    NEXUS_BREAK_COST("nexus.break.cost"),
    NEXUS_BREAK_CREATIVE("nexus.break.creative"),
    NEXUS_BREAK_ITEM("nexus.break.item"),
    NEXUS_DISABLE_PLACE_MODE_ON_DAMAGE("nexus.disable-place-mode.on-damage"),
    NEXUS_DISABLE_PLACE_MODE_OUT_OF_LAND("nexus.disable-place-mode.out-of-land"),
    NEXUS_PLACE_ON_CREATE("nexus.place-on-create"),
    NEXUS_PREVIEW_ENABLED("nexus.preview.enabled"),
    NEXUS_PREVIEW_FLICK_TICKS("nexus.preview.flick-ticks"),
    NEXUS_PREVIEW_OUT_OF_LAND_BLOCK("nexus.preview.out-of-land-block"),
    NEXUS_PREVIEW_REFRESH_TICKS("nexus.preview.refresh-ticks"),
    NEXUS_REPLACE_BLOCKS_BLACKLIST("nexus.replace-blocks.blacklist"),
    NEXUS_REPLACE_BLOCKS_LIST("nexus.replace-blocks.list"),
    NEXUS_REPLACE_LEFT_CLICK("nexus.replace.left-click"),
    NEXUS_REPLACE_RIGHT_CLICK("nexus.replace.right-click"),

    TAGS_ALLOW_SPACES("tags.allow-spaces"),

    TAX_KINGDOMS_AGE("tax.kingdoms.age"),
    TAX_KINGDOMS_MEMBERS_DEFAULT_EQUATION("tax.kingdoms.members.default-equation"),
    TAX_KINGDOMS_PACIFISM_FACTOR("tax.kingdoms.pacifism-factor"),
    TAX_KINGDOMS_SCALING("tax.kingdoms.scaling"),
    TAX_NATIONS_AGE("tax.nations.age"),
    TAX_NATIONS_DISBAND_IF_CANT_PAY("tax.nations.disband-if-cant-pay"),
    TAX_NATIONS_ENABLED("tax.nations.enabled"),
    TAX_NATIONS_MEMBERS_DEFAULT_EQUATION("tax.nations.members.default-equation"),
    TAX_NATIONS_MEMBERS_KICK_IF_CANT_PAY("tax.nations.members.kick-if-cant-pay"),
    TAX_NATIONS_MEMBERS_USE_RESOURCE_POINTS("tax.nations.members.use-resource-points"),
    TAX_NATIONS_SCALING("tax.nations.scaling"),
    TAX_NATIONS_USE_RESOURCE_POINTS("tax.nations.use-resource-points"),

    TOP_KINGDOMS_AMOUNT("top.kingdoms.amount"),
    TOP_KINGDOMS_MIGHT("top.kingdoms.might"),
    TOP_KINGDOMS_REWARDS_BANK("top.kingdoms.rewards.bank"),
    TOP_KINGDOMS_REWARDS_RESOURCE_POINTS("top.kingdoms.rewards.resource-points"),
    TOP_KINGDOMS_REWARDS_TOP("top.kingdoms.rewards.top"),
    TOP_KINGDOMS_SHOW_PACIFISTS("top.kingdoms.show-pacifists"),
    TOP_NATIONS_AMOUNT("top.nations.amount"),
    TOP_NATIONS_MIGHT("top.nations.might"),
    TOP_NATIONS_REWARDS_BANK("top.nations.rewards.bank"),
    TOP_NATIONS_REWARDS_RESOURCE_POINTS("top.nations.rewards.resource-points"),
    /**
     * The semicolon ends the constant list. By Java's rules the static fields below are
     * initialised only after every constant has been constructed, so a constructor must not touch
     * MAIN or the other holders.
     */
    TOP_NATIONS_REWARDS_TOP("top.nations.rewards.top");

    /**
     * config.yml: the options of this enum and of Claims, ProtectionSigns, Ranks, Relations,
     * ResourcePoints and Turrets, plus "updates" and "disabled-worlds".
     */
    public static final YamlWithDefaults MAIN = new YamlWithDefaults("config.yml");
    /**
     * Each holder is created once when the enum class initialises and backs one nested enum:
     * STRUCTURES for Structures, CHAT for Chat, INVASIONS for Invasions and CHAMPION_UPGRADES for
     * ChampionUpgrades.
     */
    public static final YamlWithDefaults STRUCTURES = new YamlWithDefaults("structures.yml");
    public static final YamlWithDefaults CHAT = new YamlWithDefaults("chat.yml");
    public static final YamlWithDefaults INVASIONS = new YamlWithDefaults("invasions.yml");
    public static final YamlWithDefaults CHAMPION_UPGRADES = new YamlWithDefaults("champion-upgrades.yml");
    /**
     * The single DisabledWorlds instance; its constructor is private, so this field is the way to
     * reach its checks.
     */
    public static final DisabledWorlds DISABLED_WORLDS = new DisabledWorlds();

    /**
     * The dotted path as written in the constant, kept as a string until getManager splits it.
     */
    private final String path;
    /**
     * Null until the first getManager call, then reused. It holds the path and file rather than a
     * value, so keeping it does not pin an old reading.
     */
    private KeyedYamlConfigAccessor manager;

    KingdomsConfig(String path) {
        this.path = path;
    }

    /**
     * Splits on a literal dot, e.g. tax.nations.scaling becomes the keys tax, nations, scaling.
     * The backslash matters, since a bare dot is a regex matching every character and would leave
     * no keys. Package-private so that the nested enums share it.
     */
    static KeyedYamlConfigAccessor accessor(YamlResource file, String path) {
        return new KeyedYamlConfigAccessor(file, new ConfigPath(path.split("\\.")));
    }

    @Override
    public KeyedYamlConfigAccessor getManager() {
        // Made on first use: the file holders above are set only after the constants.
        if (manager == null) manager = accessor(MAIN, path);
        return manager;
    }

    public boolean getBoolean() {
        return getManager().getBoolean();
    }

    /**
     * The accessor's getInt casts getDouble, so 2.9 yields 2 and -2.9 yields -2, truncating toward
     * zero rather than rounding.
     */
    public int getInt() {
        return getManager().getInt();
    }

    /**
     * Tries Long.parseLong on the trimmed text first, which keeps large whole numbers exact. It
     * falls back to the double conversion only for text such as 1.5, which then truncates to 1. A
     * null string yields 0.
     */
    public long getLong() {
        return getManager().getLong();
    }

    public double getDouble() {
        return getManager().getDouble();
    }

    public String getString() {
        return getManager().getString();
    }

    public List<String> getStringList() {
        return getManager().getStringList();
    }

    /**
     * Milliseconds (seconds when unitless), null when unset.
     */
    public Long getTimeMillis() {
        // Goes through the TimeUnit overload rather than the accessor's no-argument getTimeMillis,
        // which would turn null into 0. Callers must therefore check for null before unboxing.
        return getManager().getTimeMillis(TimeUnit.SECONDS);
    }

    /**
     * defaultUnit applies only to a bare number: with TimeUnit.MINUTES, a value of 5 gives 300000.
     */
    public Long getTimeMillis(TimeUnit defaultUnit) {
        return getManager().getTimeMillis(defaultUnit);
    }

    /**
     * Unlike getTimeMillis, which passes an empty placeholder context, this resolves an
     * expression's placeholders from the given context.
     */
    public Long getTime(PlaceholderContextProvider context) {
        return getManager().getTime(context);
    }

    /**
     * The level key of a level-keyed section to use for the level: the highest key not above it,
     * else the level itself (no key is at or below it, or the section has no level keys).
     */
    public static int getClosestLevelSection(ConfigAccessor levelKeyedSection, int level) {
        // Passing null as the required key lets every numeric key count, whatever its section
        // holds.
        return closestLevel(levelKeyedSection, level, null);
    }

    /**
     * As {@link #getClosestLevelSection(ConfigAccessor, int)}, among the level sections that set
     * the block name.
     */
    public static int getClosestLevelSection(ConfigAccessor levelKeyedSection, int level, String blockName) {
        // A level section counts only if blockName resolves there to a string or a non-empty list.
        // For example, with keys 1 and 5 where only 1 sets it, level 7 returns 1.
        return closestLevel(levelKeyedSection, level, blockName);
    }

    /**
     * Scans every key once, keeping the largest numeric key not above level. Example: keys 1, 5
     * and 10 with level 7 keep 1, then 5, and skip 10, returning 5. With level 0 nothing qualifies
     * and 0 itself comes back, so the caller may get a level with no section of its own.
     */
    private static int closestLevel(ConfigAccessor section, int level, String requiredKey) {
        // Integer.MIN_VALUE marks that no key has been found yet. A key equal to it can never
        // replace it, because the update test is strictly greater.
        int below = Integer.MIN_VALUE;
        for (String key : section.getKeys()) {
            int keyLevel;
            try {
                // Keys are trimmed, so " 5" counts as 5. Text keys such as default fail to parse
                // and are skipped rather than stopping the scan.
                keyLevel = Integer.parseInt(key.trim());
            } catch (NumberFormatException ex) {
                continue;
            }
            if (requiredKey != null) {
                ConfigAccessor levelSection = section.gotoSection(key);
                // && binds tighter than ||, so a level is skipped when its section is missing, or
                // when the required key is neither a string nor a non-empty list there.
                if (levelSection == null || levelSection.getString(requiredKey) == null && levelSection.getStringList(requiredKey).isEmpty()) continue;
            }
            // Two keys that parse to the same number, such as 5 and 05, give the same int, so
            // which one is kept makes no difference to the result.
            if (keyLevel <= level && keyLevel > below) below = keyLevel;
        }
        // Returns the parsed number, not the original key text, so a key written as 05 comes back
        // as 5.
        return below != Integer.MIN_VALUE ? below : level;
    }

    public static void errorSound(Player player) {
        XSound.play(player, MAIN.accessor().getString("error-sound"));
    }

    /**
     * The worlds listed under "disabled-worlds" in config.yml, where the plug-in stays out.
     */
    public static final class DisabledWorlds {
        private DisabledWorlds() {
        }

        /**
         * List.contains compares with String.equals, so the match is exact and case-sensitive. The
         * list is requested anew on each call.
         */
        public boolean isInDisabledWorld(String worldName) {
            return MAIN.accessor().getStringList("disabled-worlds").contains(worldName);
        }

        /**
         * Both the Block and Player overloads reduce to the world name, so they follow the same
         * exact-match rule.
         */
        public boolean isInDisabledWorld(Block block) {
            return isInDisabledWorld(block.getWorld().getName());
        }

        public boolean isInDisabledWorld(Player player) {
            return isInDisabledWorld(player.getWorld().getName());
        }

        /**
         * As {@link #isInDisabledWorld(Player)}, sending the message (when given) if it is.
         */
        public boolean isInDisabledWorld(Player player, Messenger message) {
            // The message is sent only when the world is disabled and a messenger was given. A
            // null messenger skips the message but still returns the result.
            boolean disabled = isInDisabledWorld(player);
            if (disabled && message != null) message.sendError(player);
            return disabled;
        }
    }

    /**
     * Claims lives in config.yml, so these full paths start with claims. and use the same lazily
     * built accessor on MAIN as the outer enum.
     */
    public enum Claims implements EnumConfig {
        BUILD_IN_CLAIMED_ONLY_PLACE("claims.build-in-claimed-only.place"),
        BUILD_IN_CLAIMED_ONLY_BREAK("claims.build-in-claimed-only.break"),
        BUILD_IN_CLAIMED_ONLY_UNCLAIMED_BUILD_RADIUS("claims.build-in-claimed-only.unclaimed-build-radius"),
        BUILD_IN_CLAIMED_ONLY_CHARGES_ENABLED("claims.build-in-claimed-only.charges.enabled"),
        BUILD_IN_CLAIMED_ONLY_CHARGES_IN_RANGE("claims.build-in-claimed-only.charges.in-range"),
        BUILD_IN_CLAIMED_ONLY_CHARGES_PLACING_RESOURCE_POINTS("claims.build-in-claimed-only.charges.placing.resource-points"),
        BUILD_IN_CLAIMED_ONLY_CHARGES_PLACING_MONEY("claims.build-in-claimed-only.charges.placing.money"),
        BUILD_IN_CLAIMED_ONLY_CHARGES_BREAKING_RESOURCE_POINTS("claims.build-in-claimed-only.charges.breaking.resource-points"),
        BUILD_IN_CLAIMED_ONLY_CHARGES_BREAKING_MONEY("claims.build-in-claimed-only.charges.breaking.money"),
        DISABLE_CROPS_PHYSICS("claims.disable-crops-physics"),
        INDICATOR_IGNORE_WORLDGUARD_REGIONS("claims.indicator.ignore-worldguard-regions"),
        INDICATOR_KINGDOMLESS_ENABLED("claims.indicator.kingdomless.enabled"),
        /**
         * The {relation} part must be filled through getManager().withOption("relation", value)
         * before reading, since the cached accessor carries no value for it.
         */
        INDICATOR_SEND_MESSAGES_FOR_SAME_LAND_TYPE("claims.indicator.send-messages-for-same-land-type.{relation}"),
        INDICATOR_VISUALIZER_ALL_STAY("claims.indicator.visualizer.all.stay"),
        MAX_CLAIMS("claims.max-claims"),
        RESTORATION_BLOCK_RESTORATION_RATE("claims.restoration.block-restoration-rate"),
        RESTORATION_IGNORED_BLOCKS("claims.restoration.ignored-blocks"),
        RESTORATION_MAX_ACTIVE_RESTORING_CHUNKS("claims.restoration.max-active-restoring-chunks");

        private final String path;
        private KeyedYamlConfigAccessor manager;

        Claims(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            if (manager == null) manager = accessor(MAIN, path);
            return manager;
        }
    }

    public enum ProtectionSigns implements EnumConfig {
        LIMITS_KINGDOMS("protection-signs.limits.kingdoms"),
        LIMITS_PLAYERS("protection-signs.limits.players"),
        PASSWORDS_LENGTH_MAX("protection-signs.passwords.length.max"),
        PASSWORDS_LENGTH_MIN("protection-signs.passwords.length.min"),
        PASSWORDS_REMOVE_KEYWORD("protection-signs.passwords.remove-keyword"),
        PROTECT_UNCLAIMED("protection-signs.protect-unclaimed");

        private final String path;
        private KeyedYamlConfigAccessor manager;

        ProtectionSigns(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            if (manager == null) manager = accessor(MAIN, path);
            return manager;
        }
    }

    public enum Ranks implements EnumConfig {
        INTERACT_BLOCKS("ranks.interact-blocks");

        private final String path;
        private KeyedYamlConfigAccessor manager;

        Ranks(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            if (manager == null) manager = accessor(MAIN, path);
            return manager;
        }
    }

    public enum Relations implements EnumConfig {
        PRIORITIZE_KINGDOM_RELATIONS("relations.prioritize-kingdom-relations"),
        REQUEST_EXPIRATION("relations.request-expiration");

        private final String path;
        private KeyedYamlConfigAccessor manager;

        Relations(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            if (manager == null) manager = accessor(MAIN, path);
            return manager;
        }
    }

    public enum ResourcePoints implements EnumConfig {
        CUSTOM("resource-points.custom");

        private final String path;
        private KeyedYamlConfigAccessor manager;

        ResourcePoints(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            if (manager == null) manager = accessor(MAIN, path);
            return manager;
        }
    }

    /**
     * Turrets.DISABLE_SHIFT_CLICK and Structures.DISABLE_SHIFT_CLICK share a constant name but not
     * a file. This one reads turrets.disable-shift-click in config.yml; the other reads
     * disable-shift-click at the root of structures.yml.
     */
    public enum Turrets implements EnumConfig {
        DISABLE_SHIFT_CLICK("turrets.disable-shift-click"),
        DISALLOW_ACCIDENTAL_MOB_DAMAGE_FRIENDLY("turrets.disallow-accidental-mob-damage.friendly"),
        DISALLOW_ACCIDENTAL_MOB_DAMAGE_OTHERS("turrets.disallow-accidental-mob-damage.others"),
        LIMIT("turrets.limit"),
        TELEPORTATION_INVULNERABILITY("turrets.teleportation-invulnerability"),
        TEMPORARY_HOLOGRAM_DISPLAY("turrets.temporary-hologram-display"),
        TO_INVENTORY_ON_BREAK("turrets.to-inventory-on-break"),
        UPDATE_TICKS("turrets.update-ticks");

        private final String path;
        private KeyedYamlConfigAccessor manager;

        Turrets(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            if (manager == null) manager = accessor(MAIN, path);
            return manager;
        }
    }

    /**
     * structures.yml
     */
    public enum Structures implements EnumConfig {
        /**
         * Paths here start at the root of structures.yml, not under a structures section.
         */
        DISABLE_SHIFT_CLICK("disable-shift-click"),
        TOTAL_LIMIT_PER_LAND("total-limit-per-land"),
        TO_INVENTORY_ON_BREAK("to-inventory-on-break");

        private final String path;
        private KeyedYamlConfigAccessor manager;

        Structures(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            if (manager == null) manager = accessor(STRUCTURES, path);
            return manager;
        }
    }

    /**
     * chat.yml
     */
    public enum Chat implements EnumConfig {
        CANCEL("cancel"),
        DIRECT_PREFIX("direct-prefix"),
        DISCORDSRV_ANNOUNCEMENTS_INVASION_START("discordsrv.announcements.invasion-start"),
        GLOBAL_CHANNEL_FORMAT("global-channel.format"),
        GLOBAL_CHANNEL_PARSE_AS_PLACEHOLDER("global-channel.parse-as-placeholder"),
        PRIORITY("priority"),
        RECIPIENTS_CLEAR_WHEN_DONE("recipients.clear-when-done"),
        RECIPIENTS_RESPECT_OTHERS("recipients.respect-others"),
        TAGGING_PREFIX("tagging-prefix");

        private final String path;
        private KeyedYamlConfigAccessor manager;

        Chat(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            if (manager == null) manager = accessor(CHAT, path);
            return manager;
        }
    }

    /**
     * invasions.yml
     */
    public enum Invasions implements EnumConfig {
        /**
         * A key missing from the user's invasions.yml falls back to the bundled defaults of that
         * same file, never to config.yml.
         */
        ADJOINING_PROTECTION_MARGINAL_ERROR_LIMIT("adjoining-protection.marginal-error-limit"),
        ADJOINING_PROTECTION_RADIUS("adjoining-protection.radius"),
        ALLOW_BUILDING("allow-building"),
        ALLOW_MOVING_NEXUS("allow-moving-nexus"),
        CHALLENGES_DURATION("challenges.duration"),
        CHALLENGES_ENABLED("challenges.enabled"),
        COSTS_MONEY("costs.money"),
        COSTS_RESOURCE_POINTS("costs.resource-points"),
        COUNTDOWN_SECONDS("countdown.seconds"),
        COUNTDOWN_SHOW_TO_DEFENDER("countdown.show-to-defender"),
        COUNTDOWN_SOUND("countdown.sound"),
        MASSWAR_ALLOW_INVADING_PACIFISTS("masswar.allow-invading-pacifists"),
        MASSWAR_ALLOW_INVADING_SHIELDS("masswar.allow-invading-shields"),
        MASSWAR_ALLOW_SIEGE_CANNONS("masswar.allow-siege-cannons"),
        MASSWAR_DURING_MASSWAR_ONLY("masswar.during-masswar-only"),
        MULTI_CHUNK_INVASION_RADIUS("multi-chunk-invasion-radius"),
        NATIONS_CAPITAL_PROTECTION_RADIUS("nations.capital-protection-radius"),
        NATIONS_NATION_ZONE_RADIUS("nations.nation-zone-radius"),
        NATIONS_USE_SHIELD("nations.use-shield"),
        ONLINE_MEMBERS_DEFENDER("online-members.defender"),
        ONLINE_MEMBERS_INVADER("online-members.invader"),
        PACIFISM_COOLDOWN("pacifism.cooldown"),
        PACIFISM_DEFAULT("pacifism.default"),
        PACIFISM_ENABLED("pacifism.enabled"),
        PLUNDER_CAPTURE_PROGRESS_BOSSBAR_STATE_COLORS("plunder.capture-progress.bossbar.state-colors"),
        PLUNDER_CAPTURE_PROGRESS_BOSSBAR_USE("plunder.capture-progress.bossbar.use"),
        PLUNDER_CAPTURE_PROGRESS_CONSIDER_KINGDOM_MOBS("plunder.capture-progress.consider-kingdom-mobs"),
        PLUNDER_CAPTURE_PROGRESS_GOAL("plunder.capture-progress.goal"),
        PLUNDER_CAPTURE_PROGRESS_INCREMENT("plunder.capture-progress.increment"),
        PLUNDER_ENABLED("plunder.enabled"),
        PLUNDER_KEEP_CHAMPION("plunder.keep-champion"),
        PLUNDER_PARTICLES_ENABLED("plunder.particles.enabled"),
        PLUNDER_PARTICLES_STATES("plunder.particles.states"),
        PLUNDER_VERTICAL_BOUNDARIES_ENABLED("plunder.vertical-boundaries.enabled"),
        PLUNDER_VERTICAL_BOUNDARIES_DOWNWARDS("plunder.vertical-boundaries.downwards"),
        PLUNDER_VERTICAL_BOUNDARIES_UPWARDS("plunder.vertical-boundaries.upwards"),
        SHIELDS_DISALLOW_INVASIONS("shields.disallow-invasions"),
        SHIELDS_NATION_SHIELD_ACCESS_LOSS("shields.nation-shield-access-loss"),
        SHIELDS_PURCHASE_COOLDOWN_LAST_INVASION_ATTACKED("shields.purchase-cooldown.last-invasion.attacked"),
        SHIELDS_PURCHASE_COOLDOWN_LAST_INVASION_DEFENDED("shields.purchase-cooldown.last-invasion.defended"),
        SHIELDS_PURCHASE_COOLDOWN_LAST_SIEGE_CANNON_HIT("shields.purchase-cooldown.last-siege-cannon-hit"),
        SIMULTANEOUS_INVASIONS("simultaneous-invasions"),
        STRENGTH_COMPARISON("strength-comparison"),
        TELEPORTATION_SHOULD_NOT_BE_DAMAGED("teleportation.should-not-be-damaged"),
        TELEPORTATION_SHOULD_NOT_MOVE("teleportation.should-not-move"),
        TELEPORTATION_TELEPORT_DELAY("teleportation.teleport-delay");

        private final String path;
        private KeyedYamlConfigAccessor manager;

        Invasions(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            if (manager == null) manager = accessor(INVASIONS, path);
            return manager;
        }
    }

    /**
     * champion-upgrades.yml; {upgrade} is the upgrade's option name and {scaling} the scaling key.
     */
    public enum ChampionUpgrades implements EnumConfig {
        /**
         * CHAMPIONS_DEFAULT has a fixed path. The other five need withOption for upgrade, and
         * SCALING also for scaling: upgrade set to x and scaling set to y give the path x.y.
         */
        CHAMPIONS_DEFAULT("champions.default"),
        ENABLED("{upgrade}.enabled"),
        COST("{upgrade}.cost"),
        MAX_LEVEL("{upgrade}.max-level"),
        DEFAULT_LEVEL("{upgrade}.default-level"),
        SCALING("{upgrade}.{scaling}");

        private final String path;
        private KeyedYamlConfigAccessor manager;

        ChampionUpgrades(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            // withOption returns a new accessor with a copied option map, so filling placeholders
            // never alters this cached one, and different upgrades can be read side by side.
            if (manager == null) manager = accessor(CHAMPION_UPGRADES, path);
            return manager;
        }
    }
}
