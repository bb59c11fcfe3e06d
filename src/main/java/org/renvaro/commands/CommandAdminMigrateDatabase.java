package org.renvaro.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.data.database.KingdomsDatabase;
import org.renvaro.data.database.file.JsonFileDatabase;
import org.renvaro.data.database.sql.DatabaseProperties;
import org.renvaro.data.database.sql.DatabaseType;
import org.renvaro.data.database.sql.SQLConnectionProvider;
import org.renvaro.data.database.sql.SQLDatabase;
import org.renvaro.data.handlers.DataHandlerKingdom;
import org.renvaro.data.handlers.DataHandlerKingdomPlayer;
import org.renvaro.data.handlers.DataHandlerLand;
import org.renvaro.data.handlers.DataHandlerMail;
import org.renvaro.data.handlers.DataHandlerNation;
import org.renvaro.data.handlers.KeyedDataHandler;
import org.renvaro.main.Kingdoms;

/**
 * /k admin migrate database &lt;json|type&gt;: copies all stored data (kingdoms, nations, players,
 * lands, mails) from the storage in use into another one (JSON files or an SQL database), off the
 * server thread. The storage in use stays until the configuration names the new one.
 */
public class CommandAdminMigrateDatabase extends KingdomsCommand {
    private static final String JSON = "json";

    public CommandAdminMigrateDatabase(KingdomsParentCommand parent) {
        super("database", parent);
    }

    @Override
    public CommandResult executeX(CommandContext context) {
        if (context.requireArgs(1)) return CommandResult.FAILED;
        String name = context.arg(0);
        DatabaseType target = name.equalsIgnoreCase(JSON) ? null : DatabaseType.fromName(name);
        context.var("database", name);
        if (target == null && !name.equalsIgnoreCase(JSON) || target != null && !target.isSQL()) {
            return context.fail(lang("unknown", "&cUnknown database&8: &e%database%"));
        }
        KingdomsDataCenter dataCenter = KingdomsDataCenter.get();
        if (dataCenter.getDatabaseType() == target) {
            return context.fail(lang("same", "&cThe data is already kept in &e%database%&8."));
        }

        context.sendMessage(lang("migrating", "&2Copying all data to &6%database%&8..."));
        // Everything in memory is written to the storage in use first, so both hold the same.
        dataCenter.saveAll();
        Kingdoms.taskScheduler().async().execute(() -> {
            SQLConnectionProvider provider = null;
            try {
                // Inside the try, so a database that cannot be reached is told to the sender too.
                if (target != null) provider = new SQLConnectionProvider(target, DatabaseProperties.defaults(target));
                int total = copy(dataCenter, provider, KingdomsConfig.DATABASE_TABLES_KINGDOMS.getString(), "kingdoms", new DataHandlerKingdom(), dataCenter.getKingdomManager().peekAllData())
                        + copy(dataCenter, provider, KingdomsConfig.DATABASE_TABLES_NATIONS.getString(), "nations", new DataHandlerNation(), dataCenter.getNationManager().peekAllData())
                        + copy(dataCenter, provider, KingdomsConfig.DATABASE_TABLES_PLAYERS.getString(), "players", new DataHandlerKingdomPlayer(), dataCenter.getKingdomPlayerManager().peekAllData())
                        + copy(dataCenter, provider, KingdomsConfig.DATABASE_TABLES_LANDS.getString(), "lands", new DataHandlerLand(), dataCenter.getLandManager().peekAllData())
                        // Mails are loaded on demand, so they are read back from the storage in use.
                        + copy(dataCenter, provider, KingdomsConfig.DATABASE_TABLES_MAILS.getString(), "mails", new DataHandlerMail(), null);
                context.sendMessage(lang("done", "&2Copied &6%records% &2records to &6%database%&8. &7Set it as the database in the configuration and restart to use it."),
                        "records", total);
            } catch (RuntimeException ex) {
                context.sendError(lang("failed", "&cCould not copy the data to &e%database%&8: &e%error%"), "error", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            } finally {
                if (provider != null) provider.close();
            }
        });
        return CommandResult.SUCCESS;
    }

    /**
     * Writes the values (or, for null, everything in the storage in use) into the table of the
     * target storage.
     *
     * @return the number of records written.
     */
    private static <ID, T> int copy(KingdomsDataCenter dataCenter, @Nullable SQLConnectionProvider provider, String table, String name,
                                    KeyedDataHandler<ID, T> handler, @Nullable Collection<T> values) {
        if (values == null) {
            KingdomsDatabase<ID, T> source = dataCenter.constructDatabase(table, name, handler);
            try {
                values = source.loadAll();
            } finally {
                source.close();
            }
        }
        KingdomsDatabase<ID, T> target = provider == null ?
                new JsonFileDatabase<>(name, KingdomsDataCenter.DATA_FOLDER.resolve(table), handler) :
                new SQLDatabase<>(name, provider, handler);
        try {
            Map<String, String> documents = new HashMap<>(values.size());
            for (T value : values) documents.put(handler.getIdHandler().toString(handler.getKey(value)), target.serialize(value));
            target.saveDocuments(documents);
            return documents.size();
        } finally {
            target.close();
        }
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        if (!context.isAtArg(0)) return emptyTab();
        List<String> names = new ArrayList<>();
        names.add(JSON);
        for (DatabaseType type : DatabaseType.values()) {
            if (type.isSQL()) names.add(type.name().toLowerCase(Locale.ENGLISH));
        }
        return context.suggest(0, names);
    }
}
