package org.renvaro.constants.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.data.Pair;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.ConditionalCompiler.LogicalOperand;
import org.renvaro.utils.conditions.ConditionProcessor;
import org.renvaro.utils.config.ConfigSection;

/**
 * A chat channel, configured under "channels" in chat.yml, one section per channel id:
 * <pre>
 * name: shown name; color: colour code; default: the channel of players who picked none;
 * global: a server-wide channel; bypass-prefix: message prefix that ignores the range;
 * permission: needed to use it; use-condition: condition on the player to use it;
 * recipients: condition on each recipient ("other" context, with "distance");
 * admin-format / formats: "condition: format" entries tried in order, "else" matching always.
 * </pre>
 */
public final class KingdomsChatChannel {
    private static Map<String, KingdomsChatChannel> channels;
    private static KingdomsChatChannel defaultChannel;

    private final String id;
    private final MessageObject name;
    private final String color;
    private final boolean global;
    private final String bypassPrefix;
    private final String permission;
    private final LogicalOperand useCondition;
    private final LogicalOperand recipientCondition;
    private final List<Pair<LogicalOperand, String>> adminFormat;
    private final Formats formats;

    private KingdomsChatChannel(String id, ConfigSection section) {
        this.id = id;
        this.name = MessageCompiler.compile(section.getString("name") == null ? id : section.getString("name"));
        this.color = section.getString("color") == null ? "" : section.getString("color");
        this.global = section.getBoolean("global");
        this.bypassPrefix = section.getString("bypass-prefix");
        this.permission = section.getString("permission");
        this.useCondition = condition(section.getString("use-condition"));
        this.recipientCondition = condition(section.getString("recipients"));
        this.adminFormat = conditionals(section.getSection("admin-format"));
        List<Pair<LogicalOperand, MessageObject>> compiled = new ArrayList<>();
        for (Pair<LogicalOperand, String> format : conditionals(section.getSection("formats")))
            compiled.add(Pair.of(format.getKey(), MessageCompiler.compile(format.getValue())));
        this.formats = new Formats(compiled);
    }

    private static LogicalOperand condition(String text) {
        return text == null ? null : ConditionalCompiler.compile(text).evaluate();
    }

    private static List<Pair<LogicalOperand, String>> conditionals(ConfigSection section) {
        if (section == null) return Collections.emptyList();
        List<Pair<LogicalOperand, String>> list = new ArrayList<>();
        for (String key : section.getKeys())
            list.add(Pair.of(key.equalsIgnoreCase("else") ? null : condition(key), section.getString(key)));
        return list;
    }

    /**
     * The channels by id, in the order of chat.yml; read on first use.
     */
    public static synchronized Map<String, KingdomsChatChannel> getChannels() {
        if (channels == null) {
            Map<String, KingdomsChatChannel> loaded = new LinkedHashMap<>();
            ConfigSection section = KingdomsConfig.CHAT.getConfig().getSection("channels");
            if (section == null) throw new IllegalStateException("No chat channels in chat.yml");
            for (Map.Entry<String, ConfigSection> entry : section.getSections().entrySet()) {
                KingdomsChatChannel channel = new KingdomsChatChannel(entry.getKey().toLowerCase(Locale.ENGLISH), entry.getValue());
                loaded.put(channel.id, channel);
                if (defaultChannel == null || entry.getValue().getBoolean("default")) defaultChannel = channel;
            }
            if (loaded.isEmpty()) throw new IllegalStateException("No chat channels in chat.yml");
            channels = Collections.unmodifiableMap(loaded);
        }
        return channels;
    }

    /**
     * The channel of players who picked none: the one marked "default", else the first.
     */
    public static KingdomsChatChannel getDefaultChannel() {
        getChannels();
        return defaultChannel;
    }

    /**
     * Finds a channel by id or by its name as shown with the builder's context, ignoring case.
     *
     * @return the channel, or null if none matches
     */
    public static KingdomsChatChannel getChannelUserFriendly(String text, MessageBuilder builder) {
        KingdomsChatChannel channel = getChannels().get(text.toLowerCase(Locale.ENGLISH));
        if (channel != null) return channel;
        for (KingdomsChatChannel other : getChannels().values()) {
            if (other.name.buildPlain(builder).equalsIgnoreCase(text)) return other;
        }
        return null;
    }

    public String getId() {
        return id;
    }

    /**
     * What players' muted channel sets hold for this channel.
     */
    public String getDataId() {
        return id;
    }

    public MessageObject getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public boolean isGlobal() {
        return global;
    }

    /**
     * @return the prefix that sends a message regardless of range, or null
     */
    public String getBypassPrefix() {
        return bypassPrefix;
    }

    /**
     * @return why the player may not use the channel, or null if they may
     */
    public Messenger canUse(Player player) {
        if (permission != null && !player.hasPermission(permission)) return KingdomsLang.COMMANDS_INSUFFICIENT_PERMISSION;
        if (useCondition != null && !ConditionProcessor.process(useCondition, new MessageBuilder().withContext(player)))
            return new LanguageEntryMessenger("chat", "channels", id, "cannot-use");
        return null;
    }

    /**
     * @return the condition a recipient must meet, or null for everyone
     */
    public LogicalOperand getRecipientCondition() {
        return recipientCondition;
    }

    /**
     * The format of the message as the server (console, logs) sees it, by condition; a null
     * condition always matches.
     */
    public List<Pair<LogicalOperand, String>> getAdminFormat() {
        return adminFormat;
    }

    public Formats getFormats() {
        return formats;
    }

    /**
     * The formats recipients see, each with a condition.
     */
    public static final class Formats {
        private final List<Pair<LogicalOperand, MessageObject>> formats;

        private Formats(List<Pair<LogicalOperand, MessageObject>> formats) {
            this.formats = formats;
        }

        /**
         * @return the first format whose condition holds for the builder (null conditions always do)
         * @throws IllegalStateException if none does
         */
        public MessageObject get(MessageBuilder builder) {
            for (Pair<LogicalOperand, MessageObject> format : formats) {
                if (format.getKey() == null || ConditionProcessor.process(format.getKey(), builder)) return format.getValue();
            }
            throw new IllegalStateException("No chat format matched and no 'else' format is set");
        }
    }
}
