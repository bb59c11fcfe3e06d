/*
 * Admin "item turret" subcommand that gives a turret item to a player. It takes a style name, an
 * optional amount (default 1) and an optional target (default the sender); the style comes from
 * TurretRegistry, must have an item, and the item is built for the target's kingdom and handed
 * over. Tab completion offers item-bearing turret styles, an amount hint and player names.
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
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.internal.Fn;
import org.renvaro.utils.string.StringUtils;

public class CommandAdminItemTurret extends KingdomsCommand {
    public CommandAdminItemTurret(KingdomsParentCommand parent) {
        super("turret", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.requireArgs(1)) return;

        Map<String, TurretStyle> styles = TurretRegistry.getStyles();
        // Lower-casing with the English locale keeps lookup independent of server locale, so
        // "Arrow" looks up "arrow".
        KingdomItemStyle style = styles.get(context.arg(0).toLowerCase(Locale.ENGLISH));

        if (style == null) {
            // Every turret key is listed, even styles without an item; keys a and b become "&6a&8,
            // &6b".
            String styleNames = StringUtils.join("&8, ", styles.keySet(), (x) -> "&6" + x);
            context.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_TURRET_UNKNOWN_STYLE, "style", context.arg(0), "styles", styleNames);
            return;
        }

        if (!style.hasItem()) {
            context.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_STYLE_HAS_NO_ITEM, "style", context.arg(0));
            return;
        }

        int amount = 1;
        // The second argument is optional and only checked when assertArgs(2) holds; it must be a
        // positive number, so "-1" and "0" are refused.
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
            // A console sender must name a target, since it cannot receive the item itself.
            if (!context.isPlayer()) {
                context.wrongUsage();
                return;
            }

            target = context.senderAsPlayer();
        }

        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(target);
        // The item belongs to the target's kingdom, and a target without a kingdom gets nothing.
        Kingdom kingdom = kp.getKingdom();

        if (kingdom == null) {
            context.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_NEEDS_KINGDOM);
            return;
        }
        ItemStack item = style.buildItem(kingdom);
        // The whole amount goes on one built stack.
        item.setAmount(amount);
        XItemStack.giveOrDrop(target, item);
        context.sendMessage(KingdomsLang.COMMAND_ADMIN_ITEM_TURRET_DONE, "amount", amount, "item", context.arg(0), "target", target.getName());
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext context) {
        if (context.isAtArg(0)) {
            // Fn.cast lets the TurretStyle map be passed where a wildcard KingdomItemStyle map is
            // expected.
            return CommandAdminItem.getValidStyles(Fn.cast(TurretRegistry.getStyles()));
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
