/*
 * One command class is built three times, once each for ally, truce and enemy. Each instance is
 * named after its relation and fixed to it. execute checks the sender's kingdom, nation,
 * permission and relation limit, then the target nation. Ally and truce go through a handshake: a
 * first call sends a request, and a matching request already received from the target is accepted.
 * Enemy is applied at once. Applying a relation fires RelationUtil.event, messages both nations,
 * writes the relation into both nations' maps, removes the pending request and calls
 * RelationUtil.eachOther.
 */
package org.renvaro.commands.nation.relations;

import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.KingdomRelationshipRequest;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.RelationUtil;

public class HandlerNationRel extends KingdomsCommand {
    /**
     * Fixed per instance, so the same code serves all three subcommands.
     */
    private final KingdomRelation relation;
    // Enemy relations are applied directly, all others go through a request
    private final boolean needsRequest;

    private HandlerNationRel(KingdomsParentCommand parent, KingdomRelation relation) {
        // Lower-casing with Locale.ENGLISH keeps the command name stable on servers whose default
        // locale changes letter case, so TRUCE always becomes truce.
        super(relation.name().toLowerCase(Locale.ENGLISH), parent);
        this.relation = relation;
        this.needsRequest = relation != KingdomRelation.ENEMY;
    }
    /**
     * The three instances are not stored here.
     */
    public static void register(KingdomsParentCommand parent) {
        new HandlerNationRel(parent, KingdomRelation.ALLY);
        new HandlerNationRel(parent, KingdomRelation.TRUCE);
        new HandlerNationRel(parent, KingdomRelation.ENEMY);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;

        Player player = context.senderAsPlayer();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        Kingdom kingdom = kp.getKingdom();
        if (kingdom == null) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendMessage(player);
            return;
        }

        Nation nation = kingdom.getNation();
        if (nation == null) {
            context.sendError(KingdomsLang.NO_NATION);
            return;
        }
        if (!kp.hasNationPermission(StandardKingdomPermission.NATION)) {
            StandardKingdomPermission.NATION.sendDeniedMessage(player);
            return;
        }

        // A positive result is the limit that would be exceeded, shown as max; for example, a
        // result of 3 sends the limit error with max 3. The limit is checked before the target is
        // looked up, so it can fire even when the argument names no nation.
        int maxRelationsExceeded = RelationUtil.maxRelationsExceeded(nation, relation);
        if (maxRelationsExceeded > 0) {
            context.sendError(lang("limit"), "max", maxRelationsExceeded);
            return;
        }

        Nation targetNation = Nation.getNation(context.arg(0));
        if (targetNation == null) {
            KingdomsLang.NOT_FOUND_NATION.sendMessage(player, "nation", context.arg(0));
            return;
        }
        // Sets the nation placeholder for the later lang messages sent through context, such as
        // sender, receiver and success, which don't pass it themselves.
        context.var("nation", targetNation.getName());
        if (nation.getId().equals(targetNation.getId())) {
            context.sendError(lang("self"), "nation", targetNation.getName());
            return;
        }
        if (nation.getRelationWith(targetNation) == relation) {
            context.sendError(lang("already"), "nation", targetNation.getName());
            return;
        }

        else if (targetNation.getRelationshipRequests().containsKey(nation.getId())) {
            // A request already waiting in the target's map under this nation's id blocks sending
            // a second one.
            context.sendError(lang("already-requested"), "nation", targetNation.getName());
            return;
        }

        // Read, not removed: a request for another relation stays pending; eachOther drops it once a relation is set.
        KingdomRelationshipRequest request = nation.getRelationshipRequests().get(targetNation.getId());
        // If the target has not asked first, a request is sent and the command stops without any
        // relation change.
        if (needsRequest && request == null) {
            nation.sendRelationshipRequest(kp, targetNation, relation);
            context.sendMessage(lang("sender"));

            for (Player target : targetNation.getOnlineMembers()) {
                context.sendMessage(target, lang("receiver"));
            }
            return;
        }
        else if (needsRequest && request.getRelation() != this.relation) {
            // The target asked for a different relation, so the error shows that relation's colour
            // and its name built with the context settings.
            context.sendError(lang("another-request"), "nation", targetNation.getName(),
                    "relation", request.getRelation().getColor() + request.getRelation().getName().build(context.getSettings())
                    );
            return;
        }
        else if (RelationUtil.event(kp, nation, targetNation, relation)) return;

        // Reached for enemy, or when the target's pending request matches this relation, and only
        // if RelationUtil.event returned false.
        for (Player target : nation.getOnlineMembers()) {
            context.sendMessage(target, lang("success"));
        }
        for (Player target : targetNation.getOnlineMembers()) {
            context.sendMessage(target, lang("success"));
        }

        // Both maps are written so each nation reports the same relation toward the other.
        nation.getRelations().put(targetNation.getId(), relation);
        targetNation.getRelations().put(nation.getId(), relation);
        // Clears any request this nation still had pending with the target, now that the relation
        // is set.
        targetNation.getRelationshipRequests().remove(nation.getId());
        RelationUtil.eachOther(nation, targetNation, relation);
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext context) {
        if (context.isPlayer()) {
            Player player = context.senderAsPlayer();
            KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
            Kingdom kingdom = kp.getKingdom();
            if (kingdom == null) return emptyTab();

            // Nations are offered only after the sender is confirmed to have both a kingdom and a
            // nation.
            Nation nation = kingdom.getNation();
            if (nation == null) return emptyTab();
            return context.getNations(0, null);
        }
        return emptyTab();
    }
}
