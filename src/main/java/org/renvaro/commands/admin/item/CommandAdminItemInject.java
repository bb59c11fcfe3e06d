/*
 * Player-only admin command that gives the held item the tag of a structure or turret style's own
 * item, for the sender's kingdom. The first argument picks the registry and the second names the
 * style. In order, it checks that the style exists, that it has an item, that the sender has a
 * kingdom and that the hand is not empty. It then builds the style's item only to read its tag.
 * Tab completion follows the same two-step choice.
 */
package org.renvaro.commands.admin.item;

import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.internal.Fn;
import org.renvaro.utils.nbt.ItemNBT;

/**
 * /k admin item inject &lt;structure|turret&gt; &lt;style&gt;: turns the held item into a kingdom item of
 * the style for the sender's kingdom. It keeps its look and gets the item data (the "Kingdoms" tag)
 * of the style's own item.
 */
public class CommandAdminItemInject extends KingdomsCommand {
    public CommandAdminItemInject(KingdomsParentCommand parent) {
        super("inject", parent);
        playersOnly = true;
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(2)) return;
        Player player = context.senderAsPlayer();

        boolean turret;
        // Lower-casing with Locale.ENGLISH maps "TURRET" to "turret" whatever the server locale
        // is, and any other word shows the usage.
        switch (context.arg(0).toLowerCase(Locale.ENGLISH)) {
            case "structure":
                turret = false;
                break;
            case "turret":
                turret = true;
                break;
            default:
                context.wrongUsage();
                return;
        }
        // The style name is looked up in lower case, so the case the admin types does not matter.
        KingdomItemStyle style = turret ? TurretRegistry.getStyle(context.arg(1).toLowerCase(Locale.ENGLISH)) :
                StructureRegistry.getStyle(context.arg(1).toLowerCase(Locale.ENGLISH));
        if (style == null) {
            // For an unknown style, the error lists every key of the chosen registry, joined with
            // ", ".
            String styles = String.join(", ", turret ? TurretRegistry.getStyles().keySet() : StructureRegistry.getStyles().keySet());
            context.sendError(turret ? KingdomsLang.COMMAND_ADMIN_ITEM_TURRET_UNKNOWN_STYLE : KingdomsLang.COMMAND_ADMIN_ITEM_STRUCTURE_UNKNOWN_STYLE,
                    "style", context.arg(1), "styles", styles);
            return;
        }
        if (!style.hasItem()) {
            context.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_STYLE_HAS_NO_ITEM, "style", context.arg(1));
            return;
        }
        Kingdom kingdom = context.getKingdom();
        if (kingdom == null) {
            context.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_NEEDS_KINGDOM);
            return;
        }
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held == null || held.getType() == Material.AIR) {
            context.sendError(lang("no-item", "&cHold the item to inject in your main hand."));
            return;
        }

        // buildItem can still give null here, which gets the same no-item error as a style without
        // an item.
        ItemStack source = style.buildItem(kingdom);
        if (source == null) {
            context.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_STYLE_HAS_NO_ITEM, "style", context.arg(1));
            return;
        }
        // The held stack keeps its own type and receives the tag read from the built item, and the
        // stack returned by setTag replaces the one in the hand.
        player.getInventory().setItemInMainHand(ItemNBT.setTag(held, ItemNBT.getTag(source)));
        context.sendMessage(lang("done", "&2The held item is now a &6%style% &2item&8."), "style", style.getName());
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        if (context.isAtArg(0)) return context.suggest(0, List.of("structure", "turret"));
        if (context.isAtArg(1)) {
            // Any first argument other than "turret" (ignoring case) suggests structure styles,
            // while execute rejects such words.
            boolean turret = context.arg(0).equalsIgnoreCase("turret");
            return context.suggest(1, CommandAdminItem.getValidStyles(turret ?
                    Fn.cast(TurretRegistry.getStyles()) : Fn.cast(StructureRegistry.getStyles())));
        }
        return emptyTab();
    }
}
