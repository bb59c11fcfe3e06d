/*
 * Decides each interaction with a protected block, in order: the owner, then admins, the sign's
 * exceptions and protection type through canUse, then a still-running unlock through isUnlocked. A
 * refusal denies the block use and returns the message to show. For a password-protected container
 * it also starts a chat conversation; a correct answer records an expiry time in the shared
 * per-player map that isUnlocked reads on later clicks.
 */
package org.renvaro.managers.protectionsign;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerInteractEvent;
import org.renvaro.abstraction.KingdomsProcessor;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.land.ProtectionSign;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.chat.ChatInputManager;

/**
 * Access to blocks protected by a protection sign. The owner may always use the block and opens
 * the sign's menu by sneaking; others are let in by the sign's player and kingdom exceptions, else
 * by its protection type. Someone refused may unlock a password-protected container for five
 * minutes by typing its password in chat.
 */
public final class ProtectionSignManager {
    /**
     * 5 × 60 × 1000 = 300000 ms, added to the current time when a password is accepted.
     */
    private static final long UNLOCK_MILLIS = 5 * 60 * 1000L;
    private static final Messenger PROTECTED = new StaticMessenger("{$e}This block is protected by {$es}%owner%{$e}.");
    private static final Messenger UNLOCKED = new StaticMessenger("{$p}Unlocked. You can use this block for five minutes.");
    private static final Messenger WRONG_PASSWORD = new StaticMessenger("{$e}Wrong password.");
    /**
     * Player id -> protected block -> unlocked until.
     */
    private static final Map<UUID, Map<SimpleLocation, Long>> UNLOCKED_BLOCKS = new ConcurrentHashMap<>();

    private ProtectionSignManager() {
    }

    /**
     * @return the reason the player may not use the block, or null when allowed
     */
    public static Messenger handleProtectedBlock(PlayerInteractEvent event, ProtectionSign sign, KingdomsProcessor processor) {
        Player player = event.getPlayer();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);

        // The owner test comes first, so the owner is never refused, whatever the exceptions say.
        // Only while sneaking is the block use denied, so that click just opens the menu.
        if (player.getUniqueId().equals(sign.getOwner())) {
            if (player.isSneaking()) {
                event.setUseInteractedBlock(Event.Result.DENY);
                // The menu opens on a later tick through the scheduler, not inside the event
                // handler.
                Bukkit.getScheduler().runTask(Kingdoms.get(), () -> ProtectionSignGUIManager.openMenu(player, sign));
            }
            return null;
        }
        // Admins pass first. Exceptions and protection type are checked before any unlock, and
        // isUnlocked drops an expired entry as it reads it.
        if (kp.isAdmin() || canUse(kp, sign) || isUnlocked(player, sign)) return null;

        // From here the player is refused: the block use is denied even when a password may still
        // be typed.
        event.setUseInteractedBlock(Event.Result.DENY);
        // Only containers with a password offer the chat unlock; any other refused block just
        // names the owner.
        if (sign.hasPassword() && sign.isContainer()) {
            ChatInputManager.startConversation(player, input -> {
                // The conversation ends at the first line typed, right or wrong, so each attempt
                // needs a new click.
                ChatInputManager.endConversation(player);
                if (sign.checkPassword(input)) {
                    // A correct password stores now + 300000 ms for this block under the player's
                    // id, replacing any earlier time for that block.
                    UNLOCKED_BLOCKS.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>())
                            .put(sign.getProtectedBlock(), System.currentTimeMillis() + UNLOCK_MILLIS);
                    UNLOCKED.sendMessage(player);
                } else {
                    WRONG_PASSWORD.sendError(player);
                }
            });
            // This path asks for the password and does not set the owner placeholder.
            return KingdomsLang.PROTECTED_SIGNS_PASSWORD_ASK;
        }
        // Fills %owner% in PROTECTED with the owner's name.
        processor.var("owner", sign.getOwnerPlayer().getName());
        return PROTECTED;
    }

    /**
     * True while the stored time has not passed; a time equal to now still counts. An expired
     * entry is removed only when it is read here, and the player's inner map stays even when it
     * becomes empty.
     */
    private static boolean isUnlocked(Player player, ProtectionSign sign) {
        Map<SimpleLocation, Long> unlocked = UNLOCKED_BLOCKS.get(player.getUniqueId());
        if (unlocked == null) return false;
        Long until = unlocked.get(sign.getProtectedBlock());
        if (until == null) return false;
        if (until >= System.currentTimeMillis()) return true;
        unlocked.remove(sign.getProtectedBlock());
        return false;
    }

    /**
     * Decides in order: the player's exception, then the exception for the player's kingdom, then
     * the protection type. An exception's value, true or false, is final, so a player denied by
     * name stays out even when his kingdom is allowed.
     */
    private static boolean canUse(KingdomPlayer player, ProtectionSign sign) {
        Boolean playerException = sign.getPlayers().get(player.getId());
        if (playerException != null) return playerException;
        Kingdom kingdom = player.getKingdom();
        if (kingdom != null) {
            Boolean kingdomException = sign.getKingdoms().get(kingdom.getId());
            if (kingdomException != null) return kingdomException;
        }

        // The owner's kingdom is looked up only when no exception decided.
        Kingdom ownerKingdom = KingdomPlayer.getKingdomPlayer(sign.getOwner()).getKingdom();
        switch (sign.getProtectionType()) {
            case EVERYONE:
                return true;
            case KINGDOM:
                // KINGDOM compares kingdom ids, so both the player and the owner must be in a
                // kingdom.
                return kingdom != null && ownerKingdom != null && kingdom.getId().equals(ownerKingdom.getId());
            case ALLIES:
                if (kingdom == null || ownerKingdom == null) return false;
                KingdomRelation relation = ownerKingdom.getRelationWith(kingdom);
                // ALLIES also admits the owner's own kingdom (SELF) and kingdoms in a NATION
                // relation.
                return relation == KingdomRelation.SELF || relation == KingdomRelation.ALLY || relation == KingdomRelation.NATION;
            default:
                // Any other protection type refuses.
                return false;
        }
    }
}
