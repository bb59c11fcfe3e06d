/*
 * Admin "item" parent command that registers the five item-giving subcommands unless it is
 * disabled, and offers a helper listing the style names its children can hand out as items.
 */
package org.renvaro.commands.admin.item;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;

public class CommandAdminItem extends KingdomsParentCommand {
    public CommandAdminItem(KingdomsParentCommand parent) {
        super("item", parent);

        // When disabled, none of the children are registered.
        if (isDisabled()) return;

        new CommandAdminItemResourcePoints(this);
        new CommandAdminItemInject(this);
        new CommandAdminItemTurret(this);
        new CommandAdminItemStructure(this);
        new CommandAdminItemEditor(this);
    }

    /**
     * Names come from each style's getName, not from the map keys, and styles without an item are
     * dropped.
     */
    protected static List<String> getValidStyles(Map<String, KingdomItemStyle<?, ?, ?>> map) {
        return map.values().stream()
                .filter(KingdomItemStyle::hasItem)
                .map(KingdomItemStyle::getName)
                .collect(Collectors.toList());
    }
}
