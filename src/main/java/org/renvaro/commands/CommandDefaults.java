/*
 * Built-in usage and description texts, kept as two-string pairs keyed by command path. The static
 * initializer fills the map once when the class is first used. usage() and description() then look
 * a path up, and both give an empty string for a path with no pair. Dotted keys such as
 * "nation.promote" stand for subcommands under their parent's path.
 */
package org.renvaro.commands;

import java.util.HashMap;
import java.util.Map;

/**
 * The built-in English usage and description of each command, used while the language file has
 * no "usage" or "description" under the command's entry. Keys are the command paths below
 * "commands" ("nation.promote").
 */
final class CommandDefaults {
    /**
     * Each value holds exactly two strings: the usage at index 0 and the description at index 1.
     * Only the private add() writes to the map, and only the static block calls it, so the map
     * does not change after class initialization.
     */
    private static final Map<String, String[]> DEFAULTS = new HashMap<>();

    /**
     * No instances are made; the class is only used through its static lookups.
     */
    private CommandDefaults() {
    }

    /**
     * Because this is a plain put, adding the same path twice keeps only the later pair.
     */
    private static void add(String path, String usage, String description) {
        DEFAULTS.put(path, new String[]{usage, description});
    }

    /**
     * The lookup is exact and case-sensitive. For example, usage("nation.promote") gives
     * "<player>", while usage("Nation.Promote") or any unlisted path gives "" instead of null.
     */
    static String usage(String path) {
        String[] texts = DEFAULTS.get(path);
        return texts == null ? "" : texts[0];
    }

    /**
     * Reads the second slot of the same pair, so description("top") gives "Lists the strongest
     * kingdoms.". An unknown path gives "".
     */
    static String description(String path) {
        String[] texts = DEFAULTS.get(path);
        return texts == null ? "" : texts[1];
    }

    static {
        // This block comes after the DEFAULTS declaration, so static initialization has already
        // created the map before any add() call. Moving the block above the field would make these
        // calls hit a null map.
        add("show", "[kingdom]", "Shows information about a kingdom.");
        add("top", "[page]", "Lists the strongest kingdoms.");
        add("king", "<player>", "Hands the crown to another member.");
        add("promote", "<player>", "Promotes a member by one rank.");
        add("demote", "<player>", "Demotes a member by one rank.");
        add("requestjoin", "<kingdom>", "Asks a kingdom to let you join.");
        // An empty usage here gives the same result from usage() as a path that was never added,
        // so callers cannot tell the two apart.
        add("joinrequests", "", "Lists the players asking to join your kingdom.");
        add("shield", "[confirm]", "Removes your kingdom's shield.");
        add("sell", "", "Sells the held kingdom item for resource points.");
        add("tradable", "", "Shows what items are worth in resource points.");
        add("inventory", "<player>", "Shows a member's inventory.");
        add("sneak", "[player]", "Toggles sneak mode.");
        add("pvp", "[player] [on|off]", "Toggles PvP.");
        add("vault", "[kingdom]", "Opens the nexus chest.");
        add("jail", "<player>", "Jails a member.");
        add("unjail", "<player>", "Releases a jailed member.");
        add("invade", "", "Invades the land you stand in.");
        add("ransack", "", "Ransacks the land you stand in.");
        add("challenge", "<kingdom>", "Challenges a kingdom to a fight.");
        add("surrender", "", "Surrenders your invasions.");
        add("teleport", "", "Teleports to your land under attack.");
        add("chat", "<channel> [message]", "Switches chat channel, or sends one message to it.");
        add("mute", "<channel>", "Mutes a chat channel.");
        add("unmute", "<channel>", "Unmutes a chat channel.");
        add("broadcast", "<message>", "Sends a message to all members.");
        // A parent and its children are separate keys. A lookup of "nexus.open" never falls back
        // to the "nexus" pair.
        add("nexus", "", "Toggles nexus placement mode.");
        add("nexus.open", "", "Opens the nexus menu.");
        add("nexus.remove", "", "Removes your kingdom's nexus.");
        add("gui", "<gui> [kingdom=<name>]", "Opens a kingdom menu.");
        add("updates", "[download|force]", "Checks for plug-in updates.");
        add("visualize", "", "Land visualizer commands.");
        add("visualize.all", "", "Shows the lands around you.");
        add("visualize.permanent", "", "Toggles the permanent land visualizer.");
        add("visualize.toggle", "", "Toggles land markers.");
        add("resourcepoints", "", "Resource point and bank commands.");
        add("resourcepoints.deposit", "<amount>", "Puts money into your kingdom's bank.");
        add("resourcepoints.withdraw", "<amount>", "Takes money from your kingdom's bank.");
        add("resourcepoints.transfer", "", "Moves resource points between your kingdom and nation.");
        // Paths can nest more than two levels. This key lies under "resourcepoints.transfer",
        // which lies under "resourcepoints".
        add("resourcepoints.transfer.kingdom", "<amount>", "Moves resource points from your nation to your kingdom.");
        add("resourcepoints.transfer.nation", "<amount>", "Moves resource points from your kingdom to your nation.");
        add("nation", "", "Nation commands.");
        add("nation.create", "<name>", "Creates a nation.");
        add("nation.rename", "<name>", "Renames your nation.");
        add("nation.tag", "<tag>", "Sets your nation's tag.");
        add("nation.disband", "", "Disbands your nation.");
        add("nation.leave", "", "Leaves your nation.");
        add("nation.show", "[nation]", "Shows information about a nation.");
        add("nation.broadcast", "<message>", "Sends a message to all nation members.");
        add("nation.kick", "<kingdom>", "Kicks a kingdom out of your nation.");
        add("nation.nexus", "", "Toggles national nexus placement mode.");
        add("nation.top", "[page]", "Lists the strongest nations.");
        add("nation.bank", "<deposit|withdraw> <amount>", "Uses the nation's bank.");
        add("nation.spawn", "", "Teleports to the nation's spawn.");
        add("nation.setspawn", "", "Sets the nation's spawn.");
        add("nation.unsetspawn", "", "Removes the nation's spawn.");
        add("nation.join", "<nation>", "Joins a nation.");
        add("nation.accept", "<nation>", "Accepts a nation's invitation.");
        add("nation.decline", "<nation>", "Declines a nation's invitation.");
        add("nation.invite", "<kingdom>", "Invites a kingdom to your nation.");
        add("nation.capital", "<kingdom>", "Moves the capital to another kingdom.");
        add("nation.promote", "<player>", "Promotes a nation member.");
        add("nation.demote", "<player>", "Demotes a nation member.");
        add("nation.revoke", "<nation>", "Ends a relation with a nation.");
        add("nation.ally", "<nation>", "Asks a nation for an alliance.");
        add("nation.truce", "<nation>", "Asks a nation for a truce.");
        add("nation.enemy", "<nation>", "Declares a nation an enemy.");
        add("admin", "", "Administration commands.");
        add("admin.claim", "<kingdom>", "Claims the land you stand in for a kingdom.");
        add("admin.unclaim", "", "Unclaims the land you stand in.");
        add("admin.unclaim.all", "<kingdom>", "Unclaims every land of a kingdom.");
        add("admin.item", "", "Gives and edits kingdom items.");
        add("admin.item.structure", "<style> [amount] [player]", "Gives structure items.");
        add("admin.item.turret", "<style> [amount] [player]", "Gives turret items.");
        add("admin.item.resourcepoints", "<amount> [player]", "Gives resource points to a player's kingdom.");
        add("admin.item.inject", "<structure|turret> <style>", "Turns the held item into a kingdom item.");
        add("admin.item.editor", "<key> [value]", "Reads or writes the held kingdom item's data.");
        add("admin.hologram", "<radius>", "Removes stray holograms around you.");
        // This usage shows three required arguments, given in this order.
        add("admin.benchmark", "<turretsPerChunk> <radiusInChunks> <zombiesPerTurret>", "Starts a turret stress test around the first kingdom's nexus.");
        add("admin.fsck", "[chunkOperations] [fix]", "Checks the data for issues.");
        add("admin.files", "", "Writes the data folder's file tree.");
        add("admin.difference", "<file>", "Compares a configuration with its default.");
        add("admin.timings", "", "Shows timings.");
        add("admin.addons", "", "Manages add-ons.");
        add("admin.languagepack", "", "Manages language packs.");
        add("admin.migrate", "", "Data migration commands.");
        add("admin.masswar", "", "Starts and stops a mass war.");
        add("admin.masswar.start", "<time>", "Starts a mass war for the time, e.g. 1h.");
        add("admin.masswar.stop", "", "Stops the mass war.");
        // This usage text is fixed by hand, while the migrate command's tab completion builds its
        // names from the SQL entries of DatabaseType. Adding a database type means editing this
        // string to match.
        add("admin.migrate.database", "<json|mysql|mariadb|postgresql>", "Copies all data to another database.");
    }
}
