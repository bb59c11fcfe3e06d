package org.renvaro.utils;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.KingdomsLang;

public final class PlayerUtils {
    private PlayerUtils() {
    }

    /**
     * Creative and spectator players cannot be hurt, so they may not take part in fights.
     */
    public static boolean invulnerableGameMode(Player player) {
        GameMode mode = player.getGameMode();
        return mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
    }

    /**
     * The player of that name (any case) who is online or has played here before; null when
     * there is none. No remote lookup is made.
     */
    public static OfflinePlayer getOfflinePlayer(String name) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
            if (name.equalsIgnoreCase(player.getName())) return player;
        }
        return null;
    }

    /**
     * Like {@link #getOfflinePlayer(String)}, telling the asker when no such player is known.
     */
    public static OfflinePlayer getOfflinePlayerWarn(Player asker, String name) {
        OfflinePlayer player = getOfflinePlayer(name);
        if (player == null) KingdomsLang.NOT_FOUND_PLAYER.sendError(asker, "add", name, "player", name);
        return player;
    }

    /**
     * Shows the player a fake block of the material at the location; the world is unchanged.
     */
    public static void sendBlockChange(Player player, Location location, XMaterial material) {
        player.sendBlockChange(location, Bukkit.getServer().createBlockData("minecraft:" + material.name().toLowerCase(Locale.ENGLISH)));
    }

    /**
     * Shows the player the real block again after a fake one.
     */
    public static void sendBlockChange(Player player, Block block) {
        player.sendBlockChange(block.getLocation(), block.getBlockData());
    }

    /**
     * Wears each armour piece by the amount; a piece used up breaks and is removed.
     */
    public static void damageArmor(LivingEntity entity, int amount) {
        EntityEquipment equipment = entity.getEquipment();
        if (equipment == null) return;
        equipment.setHelmet(damage(equipment.getHelmet(), amount));
        equipment.setChestplate(damage(equipment.getChestplate(), amount));
        equipment.setLeggings(damage(equipment.getLeggings(), amount));
        equipment.setBoots(damage(equipment.getBoots(), amount));
    }

    private static ItemStack damage(ItemStack item, int amount) {
        if (item == null || item.getType() == Material.AIR) return item;
        short max = item.getType().getMaxDurability();
        if (max <= 0) return item;
        int durability = item.getDurability() + amount;
        if (durability >= max) return null;
        item.setDurability((short) durability);
        return item;
    }

    /**
     * The player's name, or the UUID when the server does not know the name.
     */
    public static String validateOfflineName(OfflinePlayer player) {
        String name = player.getName();
        return name != null ? name : player.getUniqueId().toString();
    }
}
