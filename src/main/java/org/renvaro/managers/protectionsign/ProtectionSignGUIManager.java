/*
 * Drives the inventory menus and chat prompts a player uses to edit a protection sign. The main
 * menu links to a protection-type picker, a player list and a kingdom list, and each sub-menu
 * returns to it. For each edit, a button checks a limit and calls startConversation with its
 * option name. The chat handler pushed alongside that button then validates the typed text,
 * changes the sign's maps, ends the conversation and reopens the menu. The player and kingdom maps
 * store true for included and false for excluded entries, and every change is made directly on the
 * ProtectionSign passed in.
 */
package org.renvaro.managers.protectionsign;

import static org.renvaro.config.KingdomsConfig.ProtectionSigns.LIMITS_KINGDOMS;
import static org.renvaro.config.KingdomsConfig.ProtectionSigns.LIMITS_PLAYERS;
import static org.renvaro.config.KingdomsConfig.ProtectionSigns.PASSWORDS_LENGTH_MAX;
import static org.renvaro.config.KingdomsConfig.ProtectionSigns.PASSWORDS_LENGTH_MIN;
import static org.renvaro.config.KingdomsConfig.ProtectionSigns.PASSWORDS_REMOVE_KEYWORD;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.ProtectionSign;
import org.renvaro.constants.land.ProtectionSign.ProtectionType;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.chat.ChatInputManager;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.string.StringUtils;

public final class ProtectionSignGUIManager {
	public static void openMenu(Player p, ProtectionSign protectionSign) {
		// The placeholder pairs fill the template with the current member and kingdom counts, the
		// protection type and the owner's name; every open method here stops when prepare returns
		// null.
		InteractiveGUI gui = GUIAccessor.prepare(p, p, "protection-signs/protected-sign",
				"protectionsign-member-count", protectionSign.getPlayers().size(),
				"protectionsign-kingdom-count", protectionSign.getKingdoms().size(),
				"protection_type", protectionSign.getProtectionType().getDisplayname(),
				"owner", protectionSign.getOwnerPlayer().getName());
		if (gui == null) return;
		gui.push("back", p::closeInventory)
				.push("protection-type", () -> openProtectionTypeGUI(p, protectionSign))
				.push("info", () -> {
					// Passwords only apply to containers, so a non-container sign gets a message
					// and no conversation is started.
					if (!protectionSign.isContainer()) {
						KingdomsLang.PROTECTED_SIGNS_PASSWORD_CONTAINER_ONLY.sendMessage(p);
						return;
					}

					KingdomsLang.PROTECTED_SIGNS_PASSWORD_ASK.sendMessage(p);
					// The conversation named "info" hands the next chat line to the handler below,
					// which forwards it to setPassword.
					gui.startConversation("info");
				}, s -> setPassword(p, s, protectionSign))
				.push("players", () -> openPlayers(p, protectionSign))
				.push("kingdoms", () -> openKingdoms(p, protectionSign));

		gui.open();
	}

	/**
	 * Typing the configured remove keyword, compared ignoring case, clears the password by passing
	 * null to changePassword. Any other text becomes the password if its length lies within the
	 * configured bounds, both ends inclusive. With min 4 and max 16, for example, "abc" (length 3)
	 * is rejected with min, max and length in the error. endConversation is then never reached, so
	 * the player can type again.
	 */
	public static void setPassword(Player p, String s, ProtectionSign sign) {
		if (s.equalsIgnoreCase(PASSWORDS_REMOVE_KEYWORD.getManager().getString())) {
			if (!sign.hasPassword()) {
				KingdomsLang.PROTECTED_SIGNS_PASSWORD_NOT_SET.sendError(p);
				return;
			}
			KingdomsLang.PROTECTED_SIGNS_PASSWORD_REMOVED.sendMessage(p);
			s = null;
		} else {
			int maxLength = PASSWORDS_LENGTH_MAX.getManager().getInt();
			int minLength = PASSWORDS_LENGTH_MIN.getManager().getInt();

			int length = s.length();
			if (length < minLength || length > maxLength) {
				KingdomsLang.PROTECTED_SIGNS_PASSWORD_LENGTH.sendError(p, "min", minLength, "max",
						maxLength, "length", length);
				return;
			}

			KingdomsLang.PROTECTED_SIGNS_PASSWORD_SET.sendMessage(p);
		}

		// Reached only after a successful set or removal, because both error branches return
		// before this point.
		sign.changePassword(s);
		ChatInputManager.endConversation(p);
	}

	public static void openKingdoms(Player p, ProtectionSign protectionSign) {
		InteractiveGUI gui = GUIAccessor.prepare(p, "protection-signs/kingdoms");
		if (gui == null) return;

		// Read once when the menu is built; the chat handlers compare each typed kingdom against
		// this player's kingdom id.
		KingdomPlayer player = KingdomPlayer.getKingdomPlayer(p);
		gui.push("include", () -> {
			int limit = LIMITS_KINGDOMS.getManager().getInt();
			// Included and excluded kingdoms share one map, so this limit counts both kinds
			// together.
			if (protectionSign.getKingdoms().size() >= limit) {
				KingdomsLang.PROTECTED_SIGNS_KINGDOMS_LIMIT.sendMessage(p, "limit", limit);
				return;
			}
			KingdomsLang.PROTECTED_SIGNS_KINGDOMS_INCLUDE_NAME.sendMessage(p);
			gui.startConversation("include");
		}, s -> {
			Group kingdom = Kingdom.getKingdom(s);

			if (kingdom == null) {
				KingdomsLang.NOT_FOUND_KINGDOM.sendError(p, "kingdom", s);
				return;
			}

			if (kingdom.getId().equals(player.getKingdomId())) {
				KingdomsLang.PROTECTED_SIGNS_KINGDOMS_INCLUDE_OWNER.sendMessage(p, "name", kingdom.getName());
				return;
			}

			if (protectionSign.getKingdoms().containsKey(kingdom.getId())) {
				KingdomsLang.PROTECTED_SIGNS_KINGDOMS_INCLUDE_IS_ALREADY_IN_GROUP.sendMessage(p, "name", kingdom.getName());
				return;
			}

			// true marks an included kingdom and the exclude handler stores false, so a kingdom
			// can only be in one state and a second attempt hits the containsKey check above.
			protectionSign.getKingdoms().put(kingdom.getId(), true);
			KingdomsLang.PROTECTED_SIGNS_KINGDOMS_INCLUDE_INCLUDED.sendMessage(p, "name", kingdom.getName());
			gui.endConversation();
			// Reopening rebuilds the list so the new entry shows up.
			openKingdoms(p, protectionSign);
		}).push("exclude", () -> {
			int limit = LIMITS_KINGDOMS.getManager().getInt();
			if (protectionSign.getKingdoms().size() >= limit) {
				KingdomsLang.PROTECTED_SIGNS_KINGDOMS_LIMIT.sendMessage(p, "limit", limit);
				return;
			}

			KingdomsLang.PROTECTED_SIGNS_KINGDOMS_EXCLUDE_NAME.sendMessage(p);
			gui.startConversation("exclude");
		}, s -> {
			Group kingdom = Kingdom.getKingdom(s);

			if (kingdom == null) {
				KingdomsLang.NOT_FOUND_KINGDOM.sendError(p, "kingdom", s);
				return;
			}

			if (kingdom.getId().equals(player.getKingdomId())) {
				KingdomsLang.PROTECTED_SIGNS_KINGDOMS_EXCLUDE_OWNER.sendError(p, "name", kingdom.getName());
				return;
			}

			if (protectionSign.getKingdoms().containsKey(kingdom.getId())) {
				KingdomsLang.PROTECTED_SIGNS_KINGDOMS_EXCLUDE_IS_ALREADY_IN_GROUP.sendError(p, "name", kingdom.getName());
				return;
			}

			protectionSign.getKingdoms().put(kingdom.getId(), false);
			KingdomsLang.PROTECTED_SIGNS_KINGDOMS_EXCLUDE_EXCLUDED.sendMessage(p, "name", kingdom.getName());
			gui.endConversation();
			openKingdoms(p, protectionSign);
		}).push("clear", () -> {
			protectionSign.getKingdoms().clear();
			KingdomsLang.PROTECTED_SIGNS_KINGDOMS_CLEARED.sendMessage(p);
			openMenu(p, protectionSign);
		});

		// Each map entry fills one slot of the reusable "members" option, and the loop stops once
		// hasNext returns false, so entries past that point are not shown.
		ReusableOptionHandler reusableOption = gui.getReusableOption("members");
		List<UUID> toRemove = new ArrayList<>();

		// Kingdoms that no longer resolve are reported by id and collected, then removed after the
		// loop, since the loop is iterating this same map's entry set.
		for (var entry : protectionSign.getKingdoms().entrySet()) {
			Kingdom kingdom = Kingdom.getKingdom(entry.getKey());
			if (kingdom == null) {
				KingdomsLang.PROTECTED_SIGNS_KINGDOMS_DISBANDED.sendMessage(p, "id", entry.getKey());
				toRemove.add(entry.getKey());
				continue;
			}

			// Clicking a kingdom's head removes it from the sign, whether it was included or
			// excluded, and then returns to the main menu rather than to this list.
			reusableOption.onNormalClicks(() -> {
						protectionSign.getKingdoms().remove(kingdom.getId());
						KingdomsLang.PROTECTED_SIGNS_KINGDOMS_REMOVED.sendMessage(p, "name", kingdom.getName());
						openMenu(p, protectionSign);
					})
					.setEdits(
							"name", kingdom.getName(),
							"included", entry.getValue()
					)
					.pushHead(kingdom.getKing().getOfflinePlayer());

			if (!reusableOption.hasNext()) break;
		}

		toRemove.forEach(entry -> protectionSign.getKingdoms().remove(entry));

		gui.push("back", () -> openMenu(p, protectionSign));
		gui.open();
	}

	public static void openPlayers(Player p, ProtectionSign protectionSign) {
		InteractiveGUI gui = GUIAccessor.prepare(p, "protection-signs/players");
		if (gui == null) return;

		gui.push("include", () -> {
			int limit = LIMITS_PLAYERS.getManager().getInt();
			if (protectionSign.getPlayers().size() >= limit) {
				KingdomsLang.PROTECTED_SIGNS_PLAYERS_LIMIT.sendMessage(p, "limit", limit);
				return;
			}
			KingdomsLang.PROTECTED_SIGNS_PLAYERS_INCLUDE_NAME.sendMessage(p);
			gui.startConversation("include");
		}, s -> {
			// An unknown name is reported and leaves the conversation open for another try.
			OfflinePlayer include = PlayerUtils.getOfflinePlayer(s);
			if (include == null) {
				KingdomsLang.NOT_FOUND_PLAYER.sendError(p);
				return;
			}

			// The player is compared by UUID with the sign's owner, whereas the kingdom handlers
			// compare with the editing player's kingdom.
			if (include.getUniqueId().equals(protectionSign.getOwner())) {
				KingdomsLang.PROTECTED_SIGNS_PLAYERS_INCLUDE_OWNER.sendMessage(p, "name", include.getName());
				return;
			}

			if (protectionSign.getPlayers().containsKey(include.getUniqueId())) {
				KingdomsLang.PROTECTED_SIGNS_PLAYERS_INCLUDE_IS_ALREADY_IN_GROUP.sendMessage(p, "name", include.getName());
				return;
			}

			// Entries are keyed by UUID: true for included and, in the exclude handler, false for
			// excluded.
			protectionSign.getPlayers().put(include.getUniqueId(), true);
			KingdomsLang.PROTECTED_SIGNS_PLAYERS_INCLUDE_INCLUDED.sendMessage(p, "name", include.getName());
			gui.endConversation();

			openPlayers(p, protectionSign);
		}).push("exclude", () -> {
			int limit = LIMITS_PLAYERS.getManager().getInt();
			if (protectionSign.getPlayers().size() >= limit) {
				KingdomsLang.PROTECTED_SIGNS_PLAYERS_LIMIT.sendError(p, "limit", limit);
				return;
			}

			KingdomsLang.PROTECTED_SIGNS_PLAYERS_EXCLUDE_NAME.sendError(p);
			gui.startConversation("exclude");
		}, s -> {
			OfflinePlayer exclude = PlayerUtils.getOfflinePlayer(s);
			if (exclude == null) {
				KingdomsLang.NOT_FOUND_PLAYER.sendError(p);
				return;
			}

			if (exclude.getUniqueId().equals(protectionSign.getOwner())) {
				KingdomsLang.PROTECTED_SIGNS_PLAYERS_EXCLUDE_OWNER.sendError(p, "name", exclude.getName());
				return;
			}

			if (protectionSign.getPlayers().containsKey(exclude.getUniqueId())) {
				KingdomsLang.PROTECTED_SIGNS_PLAYERS_EXCLUDE_IS_ALREADY_IN_GROUP.sendError(p, "name", exclude.getName());
				return;
			}

			protectionSign.getPlayers().put(exclude.getUniqueId(), false);
			KingdomsLang.PROTECTED_SIGNS_PLAYERS_EXCLUDE_EXCLUDED.sendMessage(p, "name", exclude.getName());
			gui.endConversation();
			openPlayers(p, protectionSign);
		}).push("clear", () -> {
			protectionSign.getPlayers().clear();
			KingdomsLang.PROTECTED_SIGNS_PLAYERS_CLEARED.sendMessage(p);
			openMenu(p, protectionSign);
		});

		ReusableOptionHandler reusableOption = gui.getReusableOption("members");
		for (var entry : protectionSign.getPlayers().entrySet()) {
			// Each stored UUID is turned back into an OfflinePlayer through Bukkit to get the name
			// and head shown in the slot.
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(entry.getKey());

			// Clicking a head removes the entry and goes back to the main menu rather than to this
			// list.
			reusableOption.onNormalClicks(() -> {
						protectionSign.getPlayers().remove(offlinePlayer.getUniqueId());
						KingdomsLang.PROTECTED_SIGNS_PLAYERS_REMOVED.sendMessage(p, "name", offlinePlayer.getName());
						openMenu(p, protectionSign);
					})
					.setEdits(
							"name", offlinePlayer.getName(),
							"included", entry.getValue()
					)
					.pushHead(offlinePlayer);

			if (!reusableOption.hasNext()) break;
		}

		gui.push("back", () -> openMenu(p, protectionSign));
		gui.open();
	}

	public static void openProtectionTypeGUI(Player p, ProtectionSign sign) {
		InteractiveGUI gui = GUIAccessor.prepare(p, "protection-signs/protection-type");
		if (gui == null) return;

		// Each ProtectionType gets one button, looked up under the option name StringUtils derives
		// from the type, and the "enabled" placeholder marks the sign's current type.
		for (ProtectionType type : ProtectionType.values()) {
			gui.push(StringUtils.configOption(type), () -> {
				// The inventory is closed first, so both the already-using message and the changed
				// message arrive with the menu closed.
				p.closeInventory();

				if (sign.getProtectionType() == type) {
					KingdomsLang.PROTECTED_SIGNS_PROTECTION_TYPE_ALREADY_USING.sendMessage(p, "protection", type.getDisplayname());
					return;
				}

				sign.setProtectionType(type);
				KingdomsLang.PROTECTED_SIGNS_PROTECTION_TYPE_CHANGED.sendMessage(p, "protection", type.getDisplayname());
				// updateSign is called only when the type actually changed.
				sign.updateSign();
			}, "protection", type.getDisplayname(), "enabled", sign.getProtectionType() == type);
		}

		gui.push("back", () -> openMenu(p, sign));
		gui.open();
	}
}
