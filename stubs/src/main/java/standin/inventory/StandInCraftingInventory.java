// Stands in for the game server's crafting grid of a player's own inventory (org.bukkit.inventory.CraftingInventory).
package standin.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Slot 0 is the result, slots 1-4 the 2x2 grid. */
public class StandInCraftingInventory extends StandInInventory implements CraftingInventory {
    public StandInCraftingInventory(InventoryHolder holder) {
        super(holder, InventoryType.CRAFTING, 5, "Crafting");
    }

    @Override
    public ItemStack getResult() {
        return slots[0];
    }

    @Override
    public ItemStack[] getMatrix() {
        return Arrays.copyOfRange(slots, 1, slots.length);
    }
}
