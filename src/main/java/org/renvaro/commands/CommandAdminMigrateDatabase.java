package org.renvaro.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.data.database.sql.DatabaseType;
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
        Kingdoms.taskScheduler().async().execute(() -> {
            try {
                dataCenter.migrateTo(target);
                context.sendMessage(lang("done", "&2All data was copied to &6%database%&8. &7Set it as the database in the configuration and restart to use it."));
            } catch (RuntimeException ex) {
                context.sendError(lang("failed", "&cCould not copy the data to &e%database%&8: &e%error%"), "error", ex.getMessage());
                ex.printStackTrace();
            }
        });
        return CommandResult.SUCCESS;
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
