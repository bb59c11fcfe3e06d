/*
 * Handles the nation revoke subcommand, which ends the relation between the sender's nation and a
 * named nation. execute checks for a kingdom, a nation and the nation permission, and rejects the
 * sender's own nation. It then asks revokeRelationsWith to drop the nation-level relation, strips
 * kingdom-level relations between the two nations' member kingdoms in both directions, and
 * notifies the online members of both sides. tabComplete lists the names of nations the sender's
 * nation has relations with.
 */
package org.renvaro.commands.nation.relations;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;

public class CommandNationRevoke extends KingdomsCommand {
    public CommandNationRevoke(KingdomsParentCommand parent) {
        super("revoke", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;

        Player player = context.senderAsPlayer();
        Kingdom kingdom = context.getKingdom();
        if (kingdom == null) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendMessage(player);
            return;
        }

        Nation nation = kingdom.getNation();
        if (nation == null) {
            context.sendError(KingdomsLang.NO_NATION);
            return;
        }
        if (!context.getKingdomPlayer().hasNationPermission(StandardKingdomPermission.NATION)) {
            StandardKingdomPermission.NATION.sendDeniedMessage(player);
            return;
        }

        // A target that cannot be resolved ends the command here with no message.
        Nation targetNation = context.getNation(0);
        if (targetNation == null) return;
        // Nations are compared by id, not by name or object identity.
        if (nation.getId().equals(targetNation.getId())) {
            KingdomsLang.COMMAND_NATION_REVOKE_SELF.sendMessage(player, "nation", targetNation.getName());
            return;
        }

        // The result is only tested for null; null means no relation existed, and nothing else is
        // changed.
        KingdomRelation relation = nation.revokeRelationsWith(targetNation);
        if (relation == null) {
            KingdomsLang.COMMAND_NATION_REVOKE_NO_RELATION.sendMessage(player, "nation", targetNation.getName());
            return;
        }

        // Relation maps are keyed by UUID, so every key that is a member of the other nation is
        // removed. For example, if kingdom A of this nation had a relation with kingdom B of the
        // target, the first loop drops B from A's map and the second drops A from B's map, leaving
        // neither side holding a one-way entry.
        for (Kingdom memberKingdom : nation.getKingdoms()) memberKingdom.getRelations().keySet().removeIf(uuid -> targetNation.getMembers().contains(uuid));
        for (Kingdom memberKingdom : targetNation.getKingdoms()) memberKingdom.getRelations().keySet().removeIf(uuid -> nation.getMembers().contains(uuid));

        // The two sides get different messages: this nation's members see the target's name, and
        // the target's members see this nation's name.
        for (Player target : nation.getOnlineMembers()) {
            KingdomsLang.COMMAND_NATION_REVOKE_SENDER.sendMessage(target, "nation", targetNation.getName());
        }
        for (Player target : targetNation.getOnlineMembers()) {
            KingdomsLang.COMMAND_NATION_REVOKE_RECEIVER.sendMessage(target, "nation", nation.getName());
        }
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext context) {
        if (context.isPlayer()) {
            Player player = context.senderAsPlayer();
            KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
            Kingdom kingdom = kp.getKingdom();
            if (kingdom == null) return emptyTab();

            Group nation = kingdom.getNation();
            if (nation == null) return emptyTab();

            // Every relation key is mapped to a nation name whatever argument is being typed, and
            // the typed text does not filter the list.
            return nation.getRelations().keySet().stream().map(uuid -> Nation.getNation(uuid).getName()).collect(Collectors.toList());
        }
        return emptyTab();
    }
}
