// Stands in for the game server API's org.bukkit.event.block.Action.
package org.bukkit.event.block;

/** How a player interacted with a block or the air. */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL
}
