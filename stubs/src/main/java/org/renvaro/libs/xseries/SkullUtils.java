// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.SkullUtils.
package org.renvaro.libs.xseries;

import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

import standin.inventory.StandInSkullMeta;

/** Puts a skin on a player head's meta. */
public final class SkullUtils {
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]{1,16}");

    private SkullUtils() {
    }

    /**
     * The skin is a player's UUID, a player name, or a texture (a base64 value, a texture URL or
     * its hash), which the head keeps as it is.
     */
    public static SkullMeta applySkin(ItemMeta head, String identifier) {
        SkullMeta meta = (SkullMeta) head;
        String value = identifier.trim();
        UUID uuid = parseUUID(value);
        if (uuid != null) {
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(uuid));
        } else if (USERNAME.matcher(value).matches()) {
            meta.setOwner(value);
        } else {
            ((StandInSkullMeta) meta).setTexture(value);
        }
        return meta;
    }

    private static UUID parseUUID(String value) {
        if (value.length() != 36 && value.length() != 32) return null;
        String dashed = value.length() == 36 ? value
                : value.replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{12})", "$1-$2-$3-$4-$5");
        try {
            return UUID.fromString(dashed);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
