package org.renvaro.commands.general.misc;

import java.awt.Color;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.GroupColorChangeEvent;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * The colour of a kingdom or nation (shown on maps and in messages), picked from the nexus
 * settings.
 */
public final class CommandColor {
    /**
     * GUI file of the picker: option "color" takes a colour in chat ("#RRGGBB" or "r, g, b"),
     * option "remove" clears it; placeholders r, g, b and hex show the current colour.
     */
    public static final String GUI = "color-picker";

    private CommandColor() {
    }

    /**
     * Opens the colour picker of the group for the player; extra adds options (such as "back")
     * before it opens.
     */
    public static void getColorPicker(Player player, Group group, Consumer<InteractiveGUI> extra) {
        Color current = group.getColor();
        MessageBuilder settings = new MessageBuilder().withContext(player).raws(
                "r", current == null ? 0 : current.getRed(),
                "g", current == null ? 0 : current.getGreen(),
                "b", current == null ? 0 : current.getBlue(),
                "hex", current == null ? "" : String.format("#%06X", current.getRGB() & 0xFFFFFF));
        InteractiveGUI gui = GUIAccessor.prepare(player, GUI, settings);
        if (gui == null) return;

        gui.push("color", () -> {
            KingdomsCommand.entry("&2Type the new colour in chat&8: &e#RRGGBB &7or &er, g, b", "commands", "color", "enter").sendMessage(player, settings);
            gui.startConversation("color");
        }, input -> {
            Color color = parse(input);
            if (color == null) {
                KingdomsCommand.entry("&cNot a colour&8: &e%input%", "commands", "color", "invalid")
                        .sendError(player, new MessageBuilder().raw("input", input));
                return;
            }
            gui.endConversation();
            change(player, group, color);
            getColorPicker(player, group, extra);
        }).push("remove", () -> {
            change(player, group, null);
            getColorPicker(player, group, extra);
        });
        extra.accept(gui);
        gui.open();
    }

    private static void change(Player player, Group group, Color color) {
        GroupColorChangeEvent event = new GroupColorChangeEvent(group, color, KingdomPlayer.getKingdomPlayer(player));
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        group.setColor(event.getNewColor());
        Color set = event.getNewColor();
        KingdomsCommand.entry("&2The colour was changed to &e%hex%&8.", "commands", "color", "changed").sendMessage(player,
                new MessageBuilder().raw("hex", set == null ? "-" : String.format("#%06X", set.getRGB() & 0xFFFFFF)));
    }

    /**
     * "#RRGGBB", "RRGGBB" or "r, g, b" (0-255 each); null when it is none of these.
     */
    static Color parse(String input) {
        String text = input.trim();
        try {
            String[] parts = text.split("\\s*[, ]\\s*");
            if (parts.length == 3) {
                int r = Integer.parseInt(parts[0]), g = Integer.parseInt(parts[1]), b = Integer.parseInt(parts[2]);
                if ((r | g | b) >>> 8 != 0) return null;
                return new Color(r, g, b);
            }
            if (text.startsWith("#")) text = text.substring(1);
            if (text.length() != 6) return null;
            return new Color(Integer.parseInt(text, 16));
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
