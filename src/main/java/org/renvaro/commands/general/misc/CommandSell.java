/*
 * Sells the stack in the sender's main hand for resource points credited to the sender's kingdom.
 * The stack's kingdom item style sets the price. The hand is then cleared, the points are added,
 * and a message reports the amount, name, material and price.
 */
package org.renvaro.commands.general.misc;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.constants.land.abstraction.KingdomItemType;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.Pair;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.KingdomsLang;

public class CommandSell extends KingdomsCommand {

    public CommandSell() {
        super("sell", true);
    }

    @Override
    public void execute(CommandContext context) {

        if (context.assertPlayer()) return;
        if (context.assertHasKingdom()) return;
        Player player = context.senderAsPlayer();

        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        ItemStack stack = player.getInventory().getItemInMainHand();

        Pair<KingdomItemStyle<?, ?, ?>, Integer> item = KingdomItemType.getTypeOf(stack);
        // Stacks not recognised as a kingdom item are refused before anything changes.
        if (item == null || item.getKey() == null) {
            KingdomsLang.COMMAND_SELL_INVALID.sendError(player);
            return;
        }

        Kingdom kingdom = kingdomPlayer.getKingdom();
        // The per-item sell cost is multiplied by the stack size: a cost of 25 for 16 items gives
        // 400 points.
        long cost = item.getKey().getSellCost(item.getValue(), kingdom) * stack.getAmount();

        // Clearing the hand does not affect the local stack reference, which is still read below
        // to build the message.
        player.getInventory().setItemInMainHand(null);
        kingdomPlayer.getKingdom().addResourcePoints(cost);
        XMaterial type = XMaterial.matchXMaterial(stack);
        KingdomsLang.COMMAND_SELL_ITEM.sendMessage(
                player,
                "amount", stack.getAmount(),
                "item", stack.getItemMeta().getDisplayName(),
                "material", KingdomsLang.translateMaterial(type),
                "price", cost
        );
    }
}
