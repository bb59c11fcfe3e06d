/*
 * Admin "item structure" subcommand that gives a structure item to a player. Arguments are a style
 * name, an optional amount defaulting to 1 and an optional target defaulting to the sender; the
 * style is looked up in StructureRegistry, must have an item, and the item is built for the
 * target's kingdom before being given. Tab completion suggests styles that have an item, an amount
 * hint and player names.
 */
package org.renvaro.commands.admin.item;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.internal.Fn;
import org.renvaro.utils.string.StringUtils;

public class CommandAdminItemStructure extends KingdomsCommand {
    public CommandAdminItemStructure(KingdomsParentCommand parent) {
        super("structure", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.requireArgs(1)) return;

        Map<String, StructureStyle> styles = StructureRegistry.getStyles();
        // The name is lower-cased with the English locale before lookup, so "Tower" and "TOWER"
        // both look up "tower" regardless of server locale.
        KingdomItemStyle style = styles.get(context.arg(0).toLowerCase(Locale.ENGLISH));

        if (style == null) {
            // The error lists every registry key, including styles without an item; keys a and b
            // become "&6a&8, &6b".
            String styleNames = StringUtils.join("&8, ", styles.keySet(), (x) -> "&6" + x);
            context.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_STRUCTURE_UNKNOWN_STYLE, "style", context.arg(0), "styles", styleNames);
            return;
        }

        if (!style.hasItem()) {
            context.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_STYLE_HAS_NO_ITEM, "style", context.arg(0));
            return;
        }

        int amount = 1;
        // The amount is only parsed when assertArgs(2) holds; zero and negatives are rejected, so
        // "0" fails while "16" gives a stack of 16.
        if (context.assertArgs(2)) {
            if (!context.isNumber(1)) {
                context.sendError(KingdomsLang.INVALID_NUMBER, "arg", context.arg(1));
                return;
            }

            amount = Integer.parseInt(context.arg(1));
            if (amount <= 0) {
                context.sendError(KingdomsLang.INVALID_AMOUNT, "amount", amount);
                return;
            }
        }

        Player target;
        if (context.assertArgs(3)) {
            target = context.getPlayer(2);
            if (target == null) return;
        } else {
            // Without a third argument a non-player sender has no one to receive the item, so the
            // usage message is shown.
            if (!context.isPlayer()) {
                context.wrongUsage();
                return;
            }

            target = context.senderAsPlayer();
        }

        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(target);
        // The kingdom is the target's, not the sender's, so naming a member of another kingdom
        // yields that kingdom's item.
        Kingdom kingdom = kp.getKingdom();

        if (kingdom == null) {
            context.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_NEEDS_KINGDOM);
            return;
        }
        ItemStack item = style.buildItem(kingdom);
        // The parsed amount is applied to the single built stack.
        item.setAmount(amount);
        XItemStack.giveOrDrop(target, item);
        context.sendMessage(KingdomsLang.COMMAND_ADMIN_ITEM_STRUCTURE_DONE, "amount", amount, "item", context.arg(0), "target", target.getName());
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext context) {
        if (context.isAtArg(0)) {
            // Fn.cast adapts the StructureStyle map to the wildcard KingdomItemStyle map the
            // helper takes, since Java generics are invariant.
            return CommandAdminItem.getValidStyles(Fn.cast(StructureRegistry.getStyles()));
        }
        else if (context.isAtArg(1)) {
            return tabComplete("&9[amount]");
        }
        else if (context.isAtArg(2)) {
            return context.getPlayers(2);
        }

        return emptyTab();
    }
}
