/*
 * Tells the player how many resource points the item in their main hand is worth per single item
 * and for the whole stack, and lists the materials configured in the custom resource-points
 * section with their worth.
 */
package org.renvaro.commands.general.misc;

import java.util.Collections;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig.ResourcePoints;
import org.renvaro.config.implementation.YamlConfigAccessor;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.ResourcePointManager;
import org.renvaro.managers.ResourcePointWorthType;
import org.renvaro.utils.string.StringUtils;

public class CommandTradable extends KingdomsCommand {
    public CommandTradable() {
        super("tradable", true);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        Player player = context.senderAsPlayer();

        // The stack is cloned so that setting the amount to 1 does not change the item in the
        // player's hand; worth is computed for a single item.
        ItemStack itemStack = player.getInventory().getItemInMainHand().clone();
        double originalAmount = itemStack.getAmount();
        itemStack.setAmount(1);

        boolean air = itemStack.getType() == Material.AIR;
        // Air is not converted and counts as worth 0; for any other item the key of the returned
        // pair is used as the point value.
        long worth = air ? 0 : ResourcePointManager.convertToResourcePoints(Collections.singleton(itemStack), null, ResourcePointWorthType.with(ResourcePointWorthType.NORMAL)).getKey();

        YamlConfigAccessor custom = ResourcePoints.CUSTOM.getManager().getSection();
        StringBuilder itemBuilder = new StringBuilder(100);

        // Only config keys that match a material are listed; other keys are skipped silently.
        for (String key : custom.getKeys()) {
            Optional<XMaterial> mat = XMaterial.matchXMaterial(key);
            if (mat.isPresent()) {
                int materialWorth = custom.getInt(key);
                itemBuilder.append(KingdomsLang.COMMAND_TRADABLE_ITEM.parse("material", KingdomsLang.translateMaterial(mat.get()),
                        "worth", materialWorth))
                        .append('\n');
            }
        }

        // A worth of 0 shows the "not special" text instead of a number.
        context.getSettings().raw("worth", worth == 0 ? KingdomsLang.COMMAND_TRADABLE_NOT_SPECIAL : StringUtils.toFancyNumber(worth));
        // The total is stack size times per-item worth; for example, 16 items worth 5 each give
        // 80. The amount shows as 0 for air.
        context.sendMessage(KingdomsLang.COMMAND_TRADABLE_MESSAGE,
                "amount", air ? 0d : originalAmount,
                "total", StringUtils.toFancyNumber(originalAmount * worth),
                "list", itemBuilder
        );
    }
}
