package org.renvaro.constants.group.upgradable.champion.abilities;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.libs.xseries.XBlock;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.managers.land.LandProtectionManager;

/**
 * The champion clears a path: the blocks around it, from its feet to above its head, within the
 * scaling radius are removed, so invaders cannot wall it in. Kingdom items are left alone.
 */
public class ChampionAbilityPlow extends ChampionAbility {

    public ChampionAbilityPlow() {
        super(ChampionUpgrade.PLOW, true);
    }

    @Override
    public boolean trigger(Invasion invasion) {
        if (this.callEvent(invasion)) return false;

        Long cooldown = this.getOption("cooldown").getTime(this.getEdits(invasion));
        if (cooldown != null) this.cooldown(invasion, cooldown);

        LivingEntity champion = invasion.getChampion();
        Block center = champion.getLocation().getBlock();
        int radius = (int) this.getScaling(invasion);
        boolean plowed = false;

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // From the champion's feet to one block above its head.
                for (int y = 0; y <= 2; y++) {
                    Block block = center.getWorld().getBlockAt(center.getX() + x, center.getY() + y, center.getZ() + z);
                    if (XBlock.isAir(block.getType()) || LandProtectionManager.isKingdomItem(SimpleLocation.of(block))) continue;
                    block.setType(Material.AIR);
                    plowed = true;
                }
            }
        }
        return plowed;
    }
}
