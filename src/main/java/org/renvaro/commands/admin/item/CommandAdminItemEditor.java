/*
 * Player-only admin command that reads or writes one string entry in the "Kingdoms" compound of
 * the held item's tag. It goes from the held item to its tag and then to that compound, and stops
 * with one error when any of these is missing. It then either prints the entry or sets it and puts
 * the updated tag back on the item in the main hand.
 */
package org.renvaro.commands.admin.item;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.utils.nbt.ItemNBT;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers;

/**
 * /k admin item editor &lt;key&gt; [value]: reads, or with a value writes, a text entry of the item
 * data (the "Kingdoms" tag) of the held kingdom item, e.g. "Name", "Structure" or "Turret".
 */
public class CommandAdminItemEditor extends KingdomsCommand {
    private static final String TAG = "Kingdoms";

    public CommandAdminItemEditor(KingdomsParentCommand parent) {
        super("editor", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;
        Player player = context.senderAsPlayer();
        ItemStack held = player.getInventory().getItemInMainHand();
        // An empty hand or air gives no tag, and an item with no tag or no "Kingdoms" compound
        // ends in the same error below.
        NBTWrappers.NBTTagCompound base = held == null || held.getType() == Material.AIR ? null : ItemNBT.getTag(held);
        NBTWrappers.NBTTagCompound data = base == null ? null : base.getCompound(TAG);
        if (data == null) {
            context.sendError(lang("not-kingdom-item", "&cHold a kingdom item in your main hand."));
            return;
        }

        String key = context.arg(0);
        context.var("key", key);
        // With only the key given, the entry is read, and a missing entry is shown as "-".
        if (!context.assertArgs(2)) {
            String value = data.get(key, NBTType.STRING);
            context.sendMessage(lang("value", "&2%key%&8: &6%value%"), "value", value == null ? "-" : value);
            return;
        }

        // Everything from the second argument on is joined with spaces, so a value may contain
        // spaces.
        String value = context.joinArgs(" ", 1);
        data.set(key, NBTType.STRING, value);
        // The edited compound is stored back into the base tag, and the stack returned by setTag
        // is what goes into the hand.
        base.set(TAG, data);
        player.getInventory().setItemInMainHand(ItemNBT.setTag(held, base));
        context.sendMessage(lang("set", "&2Set &6%key% &2to &6%value%&8."), "value", value);
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        if (context.isAtArg(0)) return context.suggest(0, List.of("Name", "Structure", "Turret"));
        if (context.isAtArg(1)) return tabComplete("&9[value]");
        return emptyTab();
    }
}
