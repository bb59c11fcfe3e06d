/*
 * Builds a paged audit-log menu for a group and a second menu where the viewer sets filters and
 * sort orders over those logs. Both menus share this object's filter map, sort set and page
 * number, so choices made in one persist when the other is reopened. openGUI checks permission,
 * runs prepareLogs to filter and sort, paginates the result and fills one entry per log; its
 * filters-and-sorting button opens sortingAndFiltersGUI, whose handlers change the shared state
 * and reopen that menu, and whose back button returns to openGUI.
 */
package org.renvaro.managers.logger.gui;

import com.google.common.base.Enums;
import com.google.common.base.Optional;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.data.Pair;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.GUIOption;
import org.renvaro.gui.GUIPagination;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.OptionHandler;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.daily.TimeZoneHandler;
import org.renvaro.managers.structures.NexusManager;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.internal.enumeration.QuickEnumSet;
import org.renvaro.utils.time.TimeUtils;

public final class KingdomLogGUI {
    /**
     * Keyed by filter class, so each filter kind is held at most once and setting a new one
     * replaces the old.
     */
    private final HashMap<Class<? extends AuditLogFilter>, AuditLogFilter> filters = new HashMap<>();
    /**
     * Active sort orders, built over LogSortOrder's constants; prepareLogs chains them in this
     * set's iteration order.
     */
    private final QuickEnumSet<LogSortOrder> sortOrders = new QuickEnumSet<>(LogSortOrder.copyValues());
    private final Player player;
    private final Group group;
    private final Consumer<InteractiveGUI> guiConsumer;
    /**
     * Current page, overwritten by the pagination callback before openGUI rebuilds the menu.
     */
    private int page;

    public KingdomLogGUI(Player player, Group group, int page, Consumer<InteractiveGUI> guiConsumer) {
        this.player = player;
        this.group = group;
        this.guiConsumer = guiConsumer;
        this.page = page;
    }

    /**
     * With no filters and no sort orders this returns the list from group.getLogs() itself,
     * without the copy made below.
     */
    public final Collection<AuditLog> prepareLogs() {
        LinkedList<AuditLog> logs = group.getLogs();

        if (this.filters.isEmpty() && this.sortOrders.isEmpty()) return logs;
        // Copies so that removal and sorting leave the list returned by getLogs untouched.
        List<AuditLog> list = new ArrayList<>(logs);

        // A log is dropped as soon as any filter rejects it, so it survives only if every filter's
        // include returns true; with no filters nothing is removed.
        list.removeIf(log -> this.filters.values().stream().anyMatch(filter -> {
            if (!filter.include(log)) {
                return true;
            } else {
                return false;
            }
        }));

        if (!this.sortOrders.isEmpty()) {
            // Starts from a comparator that treats all logs as equal so each order can be appended
            // with thenComparing: the first order decides and later ones only break ties. If TYPE
            // comes before TIME_DESCENDING in iteration, logs are grouped by type and ordered by
            // time within each type.
            Comparator<AuditLog> comparator = (log, log1) -> 0;
            for (LogSortOrder order : this.sortOrders) {
                comparator = comparator.thenComparing(order.getComparator());
            }
            // List.sort is stable, so logs tying on every chosen order keep their original
            // relative order.
            list.sort(comparator);
        }
        return list;
    }

    /**
     * Returns the opened menu, or null when it cannot be prepared. Every handler below changes the
     * shared state and then calls this method again, so the menu is rebuilt from scratch and shows
     * the new enabled flags.
     */
    public final InteractiveGUI sortingAndFiltersGUI() {
        InteractiveGUI filters;
        if ((filters = GUIAccessor.prepare(player, KingdomsGUI.STRUCTURES_NEXUS_LOGS$FILTERS$AND$SORTING)) == null) return null;

        // Each active filter adds its own placeholder edits to the menu settings before the
        // options are built.
        this.filters.values().forEach(filter -> filter.addEdits(filters.getSettings()));

        // Null when no player filter is set.
        AuditLogPlayerFilter playerFilter = (AuditLogPlayerFilter) this.filters.get(AuditLogPlayerFilter.class);
        // Left click asks for a player name in chat; right click clears the filter.
        filters.option("filters-player")
                .setEdits("enabled", this.filters.containsKey(AuditLogPlayerFilter.class))
                .on(ClickType.LEFT, handler->{
                    handler.sendMessage(KingdomsLang.AUDIT_LOGS_FILTERS_PLAYER_ENTER);
                    handler.startConversation();
                }).setConversation((handler, s)->{
                    OfflinePlayer filterPlayer;
                    // On a name that does not resolve, the warning is left to getOfflinePlayerWarn
                    // and the conversation is not ended, so the player can type again.
                    if ((filterPlayer = PlayerUtils.getOfflinePlayerWarn(player, s)) == null) return;
                    // Only the resolved player's UUID is stored in the filter.
                    this.filters.put(AuditLogPlayerFilter.class, new AuditLogPlayerFilter(filterPlayer.getUniqueId()));
                    handler.endConversation();
                    this.sortingAndFiltersGUI();
                }).on(ClickType.RIGHT, ()->{
                    this.filters.remove(AuditLogPlayerFilter.class);
                    this.sortingAndFiltersGUI();
                }).pushHead(playerFilter == null? null : Bukkit.getOfflinePlayer(playerFilter.getPlayer()));

        AuditLogTypeFilter typeFilter = (AuditLogTypeFilter) this.filters.get(AuditLogTypeFilter.class);
        OptionHandler typeFilterOption = filters.option("filters-type")
                .setEdits("enabled", typeFilter != null)
                .on(ClickType.LEFT, handler->{
                    handler.sendMessage(KingdomsLang.AUDIT_LOGS_FILTERS_TYPE_ENTER);
                    handler.startConversation();
                }).setConversation((handler, s)->{
                    Namespace namespaceType;
                    // Any exception while parsing the namespace text counts as an invalid type and
                    // is reported below like an unregistered one.
                    try {
                        namespaceType = Namespace.fromConfigString(s);
                    } catch (Exception ex) {
                        namespaceType = null;
                    }
                    AuditLogProvider type;
                    // A type is accepted only if the text parses as a namespace and that namespace
                    // is registered in the audit log registry.
                    if ((type = namespaceType == null? null : Kingdoms.get().getAuditLogRegistry().getRegistered(namespaceType)) == null ) {
                        handler.sendError(KingdomsLang.AUDIT_LOGS_FILTERS_TYPE_INVALID,
                                "type", s
                        );
                        return;
                    }
                    this.filters.put(AuditLogTypeFilter.class, new AuditLogTypeFilter(type));
                    handler.endConversation();
                    this.sortingAndFiltersGUI();
                }).on(ClickType.RIGHT, ()->{
                    this.filters.remove(AuditLogTypeFilter.class);
                    this.sortingAndFiltersGUI();
                });
        AuditLogProvider type = typeFilter == null ? null : typeFilter.getType();
        // Shows the filtered type's entry material on the type filter option
        typeFilterOption.editItem(type == null ? null : item -> {
            // Reads the material by building the log menu's entry option with its type set to this
            // type's config option name and resolving its variables, the same way openGUI sets the
            // type of each entry.
            InteractiveGUI entryGui = GUIAccessor.prepare(player, KingdomsGUI.STRUCTURES_NEXUS_LOGS);
            String typeOption = type.getNamespace().getConfigOptionName();
            GUIOption option = entryGui.option("entry")
                    .setEdits("type", typeOption)
                    .constructGUIOptionObject();
            option.defineVariables(entryGui.getSettings());

            item.setType(option.getItem().getType());
            return item;
        }).done();

        filters.option("filters-time")
                .setEdits("enabled", this.filters.containsKey(AuditLogTimeFilter.class))
                .on(ClickType.LEFT, handler->{
                    handler.sendMessage(KingdomsLang.AUDIT_LOGS_FILTERS_TIME_ENTER);
                    handler.startConversation();
                }).setConversation((handler, s)->{
                    // Input is one or two values split on a dash: the first is the lower bound and
                    // the optional second the upper bound, each read by parseDate.
                    String[] parts = s.split("-");
                    Long min, max;
                    if ((min = parseDate(parts[0])) == null) {
                        handler.sendError(KingdomsLang.AUDIT_LOGS_FILTERS_TIME_INVALID,
                                "input", parts[0]
                        );
                        return;
                    }
                    // Max stays null when only one part is given; below that becomes
                    // Long.MAX_VALUE, leaving the range open toward later times.
                    max = null;
                    // Parts after the second are ignored.
                    if (parts.length > 1 && (max = parseDate(parts[1])) == null) {
                        handler.sendError(KingdomsLang.AUDIT_LOGS_FILTERS_TIME_INVALID,
                                "input", parts[1]
                        );
                        return;
                    }
                    this.filters.put(AuditLogTimeFilter.class, new AuditLogTimeFilter(min, max == null? Long.MAX_VALUE : max));
                    handler.endConversation();
                    this.sortingAndFiltersGUI();
                }).on(ClickType.RIGHT, ()->{
                    this.filters.remove(AuditLogTimeFilter.class);
                    this.sortingAndFiltersGUI();
                }).done();

        filters.option("sort-ascending-time")
                .setEdits("enabled", this.sortOrders.contains(LogSortOrder.TIME_ASCENDING))
                .onNormalClicks(() -> {
                    // Keeps the two time orders exclusive: if descending was set it is swapped for
                    // ascending; otherwise removing ascending succeeds when it was set, which
                    // turns it off, and fails when it was not, which adds it.
                    if (this.sortOrders.remove(LogSortOrder.TIME_DESCENDING) || !this.sortOrders.remove(LogSortOrder.TIME_ASCENDING)) {
                        this.sortOrders.add(LogSortOrder.TIME_ASCENDING);
                    }
                    this.sortingAndFiltersGUI();
                }).done();
        filters.option("sort-descending-time")
                .setEdits("enabled", this.sortOrders.contains(LogSortOrder.TIME_DESCENDING))
                .onNormalClicks(() -> {
                    // Same toggle as the ascending option with the two orders swapped.
                    if (this.sortOrders.remove(LogSortOrder.TIME_ASCENDING) || !this.sortOrders.remove(LogSortOrder.TIME_DESCENDING)) {
                        this.sortOrders.add(LogSortOrder.TIME_DESCENDING);
                    }
                    this.sortingAndFiltersGUI();
                }).done();
        filters.option("sort-type").setEdits("enabled", this.sortOrders.contains(LogSortOrder.TYPE))
                .onNormalClicks(() -> {
                    // Plain toggle: remove returns false when TYPE was absent, so it is added;
                    // otherwise the removal itself turns it off.
                    if (!this.sortOrders.remove(LogSortOrder.TYPE)) {
                        this.sortOrders.add(LogSortOrder.TYPE);
                    }
                    this.sortingAndFiltersGUI();
                }).done();

        // Back returns to the log list, which reapplies the current filters and sorting.
        filters.push("back", this::openGUI);
        filters.open();
        return filters;
    }

    /**
     * Returns epoch milliseconds for an absolute date or for a duration before now, or null if
     * neither parses. A yyyy/M/d date, single-digit month and day allowed, maps to midnight UTC of
     * that day because toEpochDay counts whole days from the epoch; a date 10 days after the epoch
     * gives 864,000,000. Other text is read by TimeUtils.parseTime as a duration, and the result
     * is the current instant minus that many milliseconds.
     */
    public static Long parseDate(String s) {
        try {
            LocalDate specificDate = LocalDate.parse(s, DateTimeFormatter.ofPattern("yyyy/M/d"));
            return TimeUnit.DAYS.toMillis(specificDate.toEpochDay());
        } catch (DateTimeParseException e) {
            // Not a definite date... continue!
        }

        Long duration;
        if ((duration = TimeUtils.parseTime(s)) == null) return null;

        return ZonedDateTime.now(TimeZoneHandler.SERVER_TIME_ZONE)
                .minus(duration, ChronoUnit.MILLIS)
                .toInstant().toEpochMilli();
    }

    /**
     * Returns null after sending the denial message when the player is neither a nexus admin nor
     * holds VIEW_LOGS, or when the menu cannot be prepared; otherwise the built menu is passed to
     * guiConsumer and returned.
     */
    public final InteractiveGUI openGUI() {
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        if (!NexusManager.admin(player) && !kp.hasPermission(StandardKingdomPermission.VIEW_LOGS)) {
            StandardKingdomPermission.VIEW_LOGS.sendDeniedMessage(player);
            return null;
        }

        InteractiveGUI gui;
        if ((gui = GUIAccessor.prepare(player, KingdomsGUI.STRUCTURES_NEXUS_LOGS)) == null) return null;

        // Paginates the filtered, sorted logs over the entry slots; the pair holds the reusable
        // entry handler and only this page's logs. Changing page stores the new number and
        // rebuilds the whole menu, so filters and sorting carry across pages.
        Pair<ReusableOptionHandler, Collection<AuditLog>> pair = GUIPagination.paginate(gui, this.prepareLogs(), "entry", page, integer -> {
            this.page = integer;
            this.openGUI();
        });

        this.filters.values().forEach(filter -> filter.addEdits(gui.getSettings()));

        // Resolves a grouped placeholder by its sub-key: player, time and type report whether that
        // filter is active, and any other key yields false.
        gui.getSettings().addGroupedPlaceholder("filters", s-> {
            Class<? extends AuditLogFilter> filterType;
            switch (s) {
                case "player":
                    filterType = AuditLogPlayerFilter.class;
                    break;
                case "time":
                    filterType = AuditLogTimeFilter.class;
                    break;
                case "type":
                    filterType = AuditLogTypeFilter.class;
                    break;
                default:
                    return Boolean.FALSE;
            }
            return this.filters.containsKey(filterType);
        });
        // Matches the sub-key to a sort order by enum name, uppercased with the English locale so
        // the result does not depend on the server's default locale; time_descending finds
        // TIME_DESCENDING, and an unknown key yields false.
        gui.getSettings().addGroupedPlaceholder("sorting", s-> {
            Optional<LogSortOrder> order;
            if (!(order = Enums.getIfPresent(LogSortOrder.class, s.toUpperCase(Locale.ENGLISH))).isPresent()) return Boolean.FALSE;

            return this.sortOrders.contains(order.get());
        });

        gui.push("filters-and-sorting", this::sortingAndFiltersGUI);

        // Fills one entry per log on this page, reusing the same handler with that log's message
        // context plus a raw type value naming its provider's config option; done commits each
        // entry.
        for (AuditLog log : pair.getValue()) {
            OptionHandler handler = pair.getKey().setSettings(log.getMessageContext());
            handler.getSettings().raw("type", log.getProvider().getNamespace().getConfigOptionName());
            handler.done();
        }

        guiConsumer.accept(gui);
        return gui;
    }
}
