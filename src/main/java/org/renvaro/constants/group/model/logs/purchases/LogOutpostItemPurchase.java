/*
 * Records a player's outpost purchases as a list of Purchase rows, each an item name with its
 * amount and cost. The constructor sums the row costs into the resource points passed to
 * LogResourcePoints, so the total matches the rows when the entry is made. Serialize writes each
 * row as a section with name, amount and cost under "purchases". Deserialize rebuilds the rows
 * into an ArrayList. addEdits adds one text line per row to the inherited placeholders.
 */
package org.renvaro.constants.group.model.logs.purchases;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * The items a player bought from an outpost over a while, merged by item name.
 */
public class LogOutpostItemPurchase extends LogResourcePoints {
    static final Namespace namespace = Namespace.kingdoms("STRUCTURES_OUTPOST_PURCHASE");

    public static final AuditLogProvider PROVIDER = new AuditLogProvider() {
        @Override
        public final AuditLog construct() {
            return new LogOutpostItemPurchase();
        }

        @Override
        public final Namespace getNamespace() {
            return namespace;
        }
    };

    /**
     * Null on a blank entry until deserialize runs. The constructor keeps the caller's collection
     * itself, so changes the caller makes to it later show up here.
     */
    private Collection<Purchase> purchases;

    protected LogOutpostItemPurchase() {
    }

    public LogOutpostItemPurchase(UUID player, Collection<Purchase> purchases) {
        // The total is summed before the field is set: rows costing 100 and 250 give 350 resource
        // points. An empty collection gives 0, and a null one throws before anything is stored.
        super(purchases.stream().mapToLong(Purchase::getResourcePointsCost).sum(), player);
        this.purchases = purchases;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public Collection<Purchase> getPurchases() {
        return purchases;
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        // After loading, the total comes from the stored "resourcePoints" value, not from a new
        // sum over these rows.
        this.purchases = context.getDataProvider().get("purchases").asCollection(new ArrayList<>(), (list, entry) -> {
            SectionableDataGetter section = entry.asSection();
            list.add(new Purchase(section.getString("name"), section.getInt("amount"), section.getLong("cost")));
        });
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        // Each row gets its own section, and the names, amounts and costs are written under the
        // keys that deserialize reads back.
        context.getDataProvider().get("purchases").setCollection(purchases, (entry, purchase) -> {
            SectionableDataSetter section = entry.createSection();
            section.setString("name", purchase.name);
            section.setInt("amount", purchase.amount);
            section.setLong("cost", purchase.resourcePointsCost);
        });
    }

    /**
     * Adds "purchases": one "amount x name (cost)" line per item.
     */
    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        StringBuilder lines = new StringBuilder();
        // One row with 3 of an item named sword costing 150 gives "3 x sword (150)". Rows are
        // joined by newlines, and an empty list gives an empty string.
        for (Purchase purchase : purchases) {
            if (lines.length() != 0) lines.append('\n');
            lines.append(purchase.amount).append(" x ").append(purchase.name).append(" (").append(purchase.resourcePointsCost).append(')');
        }
        builder.raw("purchases", lines.toString());
    }

    /**
     * The total amount and cost of one item name.
     */
    public static final class Purchase {
        private final String name;
        private final int amount;
        private final long resourcePointsCost;

        public Purchase(String name, int amount, long resourcePointsCost) {
            this.name = name;
            this.amount = amount;
            this.resourcePointsCost = resourcePointsCost;
        }

        public String getName() {
            return name;
        }

        public int getAmount() {
            return amount;
        }

        public long getResourcePointsCost() {
            return resourcePointsCost;
        }
    }
}
