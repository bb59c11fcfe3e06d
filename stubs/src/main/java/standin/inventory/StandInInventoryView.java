// Stands in for the game server's open-window view (an InventoryView).
package standin.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * The window a player has open: the opened inventory on top, the player's own inventory below and
 * the stack on the cursor. Creating the view adds the player to the top inventory's viewers;
 * {@link #detach()} (on close) removes them.
 */
public class StandInInventoryView extends InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private ItemStack cursor;

    public StandInInventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
        if (!top.getViewers().contains(player)) top.getViewers().add(player);
    }

    /** Takes the player off the top inventory's viewers; the closing code calls it. */
    public void detach() {
        top.getViewers().remove(player);
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public String getTitle() {
        return top instanceof StandInInventory inv ? inv.getTitle() : top.getType().getDefaultTitle();
    }

    @Override
    public ItemStack getCursor() {
        return cursor;
    }

    @Override
    public void setCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() ? null : item;
    }
}
