/*
 * Handles the invade command for a player standing on another kingdom's claimed land. It runs a
 * fixed chain of checks, and each one can end the command with FAILED and a message. If all pass,
 * it deducts the invasion costs, starts the invasion through InvasionFactory.standardInvasion,
 * refunds the costs if the pre-invade event is cancelled, and then announces the invasion. Admin
 * players turn off the cooldowns flag, which skips most restrictions and all costs. The only
 * shared state is a static per-player cooldown that turns the warning about the invader's own
 * shield into a retry-to-confirm step.
 */
package org.renvaro.commands.general.misc;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.EnumConfig;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.data.Pair;
import org.renvaro.events.invasion.KingdomPreInvadeEvent;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder;
import org.renvaro.managers.Masswar;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.managers.invasions.InvasionFactory;
import org.renvaro.managers.land.protection.MiscUpgradeManager;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.cooldown.Cooldown;
import org.renvaro.utils.string.StringUtils;
import org.renvaro.utils.time.TimeFormatter;

public class CommandInvade extends KingdomsCommand {
    /**
     * Keyed by player UUID. The first invade attempt while the invader's own shield is active only
     * warns and starts a 5-second window. A second attempt inside that window goes ahead, and the
     * shield is deactivated once the invasion starts.
     */
    private static final Cooldown<UUID> shieldWarningCooldown = new Cooldown<>();

    public CommandInvade() {
        super("invade", true);
    }

    /**
     * Returns null when the kingdom, and its nation if it has one, are past their configured
     * protection windows. Otherwise it returns the context.fail result, and the defender flag
     * picks the defender or attacker message. The kingdom is checked before the nation.
     */
    private static CommandResult checkNewbieProtection(CommandContext context, Kingdom kingdom, boolean defender) {
        long now = System.currentTimeMillis();

        Long kingdomProtection = KingdomsConfig.CREATION_KINGDOMS_NEWBIE_PROTECTION.getTimeMillis();
        // A missing or non-positive setting turns off the kingdom check entirely.
        if (kingdomProtection != null && kingdomProtection > 0) {
            // This is the time elapsed since creation. With 3 days of protection
            // and a 1-day-old kingdom, the shown remainder is 2 days and the check fails.
            long kingdomAge = now - kingdom.getSince();

            // Both variables are set before the comparison so the failure message can show them.
            // Math.max keeps the remaining time from going negative once protection has run out.
            context.var("kingdom-newbie-protection", TimeFormatter.of(kingdomProtection));
            context.var("kingdom-newbie-protection-left", TimeFormatter.of(Math.max(0, kingdomProtection - kingdomAge)));

            if (kingdomAge < kingdomProtection) {
                return context.fail(defender ? KingdomsLang.COMMAND_INVADE_NEWBIE_PROTECTION_DEFENDER_KINGDOM : KingdomsLang.COMMAND_INVADE_NEWBIE_PROTECTION_ATTACKER_KINGDOM);
            }
        }

        Nation nation = kingdom.getNation();
        Long nationProtection = KingdomsConfig.CREATION_NATIONS_NEWBIE_PROTECTION.getTimeMillis();
        // The nation check only applies when the kingdom belongs to a nation and the setting is
        // positive.
        if (nationProtection != null && nationProtection > 0 && nation != null) {
            long nationAge = now - nation.getSince();

            context.var("nation-newbie-protection", TimeFormatter.of(nationProtection));
            context.var("nation-newbie-protection-left", TimeFormatter.of(Math.max(0, nationProtection - nationAge)));

            if (nationAge < nationProtection) {
                return context.fail(defender ? KingdomsLang.COMMAND_INVADE_NEWBIE_PROTECTION_DEFENDER_NATION : KingdomsLang.COMMAND_INVADE_NEWBIE_PROTECTION_ATTACKER_NATION);
            }
        }

        return null;
    }

    /**
     * The notify flag is passed unchanged to getInvasionCosts and standardInvasion. Costs are
     * deducted only after every check has passed, so a failed check never charges the kingdom.
     */
    public static CommandResult execute(CommandContext context, boolean notify) {
        // These assert calls return true when the check fails, so a true result ends the command.
        if (context.assertPlayer()) {
            return CommandResult.FAILED;
        }
        if (context.assertHasKingdom()) {
            return CommandResult.FAILED;
        }

        Player invader = context.senderAsPlayer();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(invader);
        // A player can lead only one invasion at a time.
        if (kp.isInvading()) {
            KingdomsLang.COMMAND_INVADE_ALREADY_INVADING.sendMessage(invader);
            return CommandResult.FAILED;
        }
        if (!kp.hasPermission(StandardKingdomPermission.INVADE)) {
            StandardKingdomPermission.INVADE.sendDeniedMessage(invader);
            return CommandResult.FAILED;
        }
        // The CLAIM permission is required as well as INVADE, and it fails through context.fail
        // with its own message.
        if (!kp.hasPermission(StandardKingdomPermission.CLAIM)) {
            return context.fail(KingdomsLang.COMMAND_INVADE_NO_CLAIM_PERMISSION);
        }

        // True for non-admins. Nearly every restriction and the cost step below are gated on it,
        // so admins bypass them.
        boolean cooldowns = !kp.isAdmin();

        if (cooldowns && KingdomsConfig.Invasions.MASSWAR_DURING_MASSWAR_ONLY.getManager().getBoolean() && !Masswar.getInstance().isRunning()) {
            KingdomsLang.COMMAND_INVADE_MASSWAR_ONLY.sendMessage(invader);
            return CommandResult.FAILED;
        }

        if (cooldowns && PlayerUtils.invulnerableGameMode(invader)) {
            KingdomsLang.COMMAND_INVADE_CREATIVE.sendMessage(invader);
            return CommandResult.FAILED;
        }

        Kingdom inv = kp.getKingdom();
        if (cooldowns && !MiscUpgradeManager.canInvade(inv)) {
            KingdomsLang.COMMAND_INVADE_MAX_MISC_UPGRADE.sendError(invader);
            return CommandResult.FAILED;
        }
        // A value of zero or less means no limit. With a limit of 2 and two invasions already
        // running, the command fails. This check applies to admins too.
        int count = KingdomsConfig.Invasions.SIMULTANEOUS_INVASIONS.getManager().getInt();
        if (count > 0) {
            int invaded = inv.getInvasions().size();
            if (invaded >= count) {
                KingdomsLang.COMMAND_INVADE_SIMULTANEOUS.sendMessage(invader, "amount", count);
                return CommandResult.FAILED;
            }
        }

        // The target is always the land under the invader's current location.
        Land land = Land.getLand(invader.getLocation());
        if (land == null || !land.isClaimed()) {
            KingdomsLang.COMMAND_INVADE_NOT_CLAIMED.sendMessage(invader);
            return CommandResult.FAILED;
        } else if (land.isBeingInvaded()) {
            KingdomsLang.COMMAND_INVADE_ALREADY_BEING_INVADED.sendMessage(invader);
            return CommandResult.FAILED;
        }

        Kingdom def = land.getKingdom();
        // Kingdoms are compared by id, so the player cannot invade their own kingdom's land even
        // as an admin.
        if (def.getId().equals(inv.getId())) {
            KingdomsLang.COMMAND_INVADE_OWN_LAND.sendMessage(invader);
            return CommandResult.FAILED;
        }

        // CEASEFIRE
        if (cooldowns && !inv.hasAttribute(def, StandardRelationAttribute.INVADE)) {
            // The relation's color and localized name fill the relation variable used in the
            // ceasefire message.
            KingdomRelation relation = inv.getRelationWith(def);
            context.var("relation", relation.getColor() + relation.getName().build(context.getSettings()));
            return context.fail(KingdomsLang.COMMAND_INVADE_CEASEFIRE);
        }

        // PACIFISM
        if (cooldowns && KingdomsConfig.Invasions.PACIFISM_ENABLED.getManager().getBoolean() &&
                (!Masswar.getInstance().isRunning() || !KingdomsConfig.Invasions.MASSWAR_ALLOW_INVADING_PACIFISTS.getManager().getBoolean())
        ) {
            // This check runs only when pacifism is enabled and no masswar is running that allows
            // invading pacifists. The invader's own pacifism is reported before the defender's.
            if (inv.isPacifist()) {
                KingdomsLang.COMMAND_INVADE_SELF_PACIFIST.sendError(invader);
                return CommandResult.FAILED;
            } else if (def.isPacifist()) {
                KingdomsLang.COMMAND_INVADE_PACIFIST.sendError(invader);
                return CommandResult.FAILED;
            }
        }

        // STRENGTH
        if (!kp.isAdmin() && inv.isStrongerThan(def)) {
            // This tests isAdmin directly, which has the same effect as checking the cooldowns
            // flag.
            return context.fail(KingdomsLang.COMMAND_INVADE_HIGHER_STRENGTH);
        }

        // CHALLENGE MODE
        // Either side must have challenged the other, and the challenge time must have been reached.
        if (!kp.isAdmin()) {
            // The challenge maps are keyed by the opponent's id and hold a start timestamp. Either
            // kingdom's entry is enough to allow the invasion.
            if (KingdomsConfig.Invasions.CHALLENGES_ENABLED.getManager().getBoolean()) {
                Long defChallenge = def.getChallenges().get(inv.getId());
                Long invChallenge = inv.getChallenges().get(def.getId());

                // With no challenge either way, a shortage of defenders online takes precedence
                // over the not-challenged message.
                if (defChallenge == null && invChallenge == null) {
                    Pair<Integer, Integer> min = meetsMinOnlineMembers(def, KingdomsConfig.Invasions.ONLINE_MEMBERS_DEFENDER);
                    if (min != null && min.getKey() > min.getValue()) {
                        return context.fail(KingdomsLang.COMMAND_INVADE_MIN_DEFENDERS_NEEDED_CHALLENGE, "defenders", min.getKey(), "online", min.getValue());
                    }
                    return context.fail(KingdomsLang.COMMAND_INVADE_NOT_CHALLENGED, "kingdom", def.getName());
                }

                long now = System.currentTimeMillis();
                // When both entries exist, the defender's timestamp is used. For example, if the
                // chosen timestamp is now plus 60000 ms, the command fails showing one minute
                // remaining.
                boolean theDefIsInitiator = defChallenge == null;
                long challengeTime = theDefIsInitiator ? invChallenge : defChallenge;
                if (now < challengeTime) {
                    return context.fail(
                            theDefIsInitiator ? KingdomsLang.COMMAND_INVADE_CHALLENGE_NOT_STARTED_OPPONENT : KingdomsLang.COMMAND_INVADE_CHALLENGE_NOT_STARTED,
                            "kingdom", def.getName(),
                            "remaining-time", TimeFormatter.of(challengeTime - now)
                    );
                }
            }

            // A non-null pair means the cooldown is still running. The key holds the remaining
            // time, and the Boolean picks between the SUCCESSFUL and FAILED messages.
            Pair<Long, Boolean> cooldown = Invasion.getCooldown(inv, def);
            if (cooldown != null) {
                (cooldown.getValue() ? KingdomsLang.COMMAND_INVADE_COOLDOWN_SUCCESSFUL : KingdomsLang.COMMAND_INVADE_COOLDOWN_FAILED)
                        .sendMessage(invader, "kingdom", def.getName(), "cooldown", TimeFormatter.of(cooldown.getKey()));
                return CommandResult.FAILED;
            }

            // The pair holds the required count and the authenticated online count, and the check
            // fails only when required is greater than online. The defender is checked first, then
            // the invader.
            Pair<Integer, Integer> min = meetsMinOnlineMembers(def, KingdomsConfig.Invasions.ONLINE_MEMBERS_DEFENDER);
            if (min != null && min.getKey() > min.getValue()) {
                KingdomsLang.COMMAND_INVADE_MIN_DEFENDERS_NEEDED.sendMessage(invader, "defenders", min.getKey(), "online", min.getValue());
                return CommandResult.FAILED;
            }

            min = meetsMinOnlineMembers(inv, KingdomsConfig.Invasions.ONLINE_MEMBERS_INVADER);
            if (min != null && min.getKey() > min.getValue()) {
                KingdomsLang.COMMAND_INVADE_MIN_INVADERS_NEEDED.sendMessage(invader, "invaders", min.getKey(), "online", min.getValue());
                return CommandResult.FAILED;
            }
        }

        // ADJOINED
        if (cooldowns && InvasionFactory.coversAdjoiningProtection(land)) {
            KingdomsLang.COMMAND_INVADE_ADJOINING_PROTECTIOIN.sendError(invader);
            return CommandResult.FAILED;
        }

        // NATION SHIELD + NEWBIE
        Nation nation = def.getNation();

        // The defender's protection is checked before the attacker's. Each call sets its own
        // message variables on the context.
        if (cooldowns) {
            if (checkNewbieProtection(context, def, true) == CommandResult.FAILED) return CommandResult.FAILED;
            if (checkNewbieProtection(context, inv, false) == CommandResult.FAILED) return CommandResult.FAILED;
        }

        // This action is deferred and runs only after the event is not cancelled, so the invader's
        // shield is never deactivated by an invasion that did not start.
        Runnable notifyShield = null;
        // Shields are ignored during a masswar only when the masswar allows invading shielded
        // targets.
        if (cooldowns && (!Masswar.getInstance().isRunning() || !KingdomsConfig.Invasions.MASSWAR_ALLOW_INVADING_SHIELDS.getManager().getBoolean())) {
            boolean kingdomShield;
            long shieldTime;

            boolean nationsUseShield = KingdomsConfig.Invasions.NATIONS_USE_SHIELD.getManager().getBoolean();

            long lossMillis = KingdomsConfig.Invasions.SHIELDS_NATION_SHIELD_ACCESS_LOSS.getManager().getTimeMillis();
            context.var("access-loss-time", TimeFormatter.of(lossMillis));

            // Defender shield.
            {
                // This decides whose shield timer is read. The kingdom's is used when there is no
                // nation, or when the kingdom has its own shield and nations do not share shields.
                kingdomShield = nation == null || (def.hasShield() && !nationsUseShield);

                long lastInvasion = def.getLastInvasion();
                long timeSinceLastInvasion;
                // An invasion within the access-loss window forces the kingdom's own timer. For
                // example, with a one-hour loss time and a last invasion 20 minutes ago, the
                // nation's shield is not consulted.
                if (!nationsUseShield && lossMillis > 0 && (timeSinceLastInvasion = System.currentTimeMillis() - lastInvasion) < lossMillis) {
                    kingdomShield = true;
                }

                // The nation is non-null whenever kingdomShield is false, because kingdomShield is
                // set to true whenever the nation is null.
                shieldTime = kingdomShield ? def.getShieldTimeLeft() : nation.getShieldTimeLeft();

                if (shieldTime > 0) {
                    (kingdomShield ? KingdomsLang.COMMAND_INVADE_SHIELD_DEFENDER_KINGDOM : KingdomsLang.COMMAND_INVADE_SHIELD_DEFENDER_NATION)
                            .sendMessage(invader, "shield", TimeFormatter.of(shieldTime));
                    return CommandResult.FAILED;
                }
            }

            // Attacker shield.
            if (KingdomsConfig.Invasions.SHIELDS_DISALLOW_INVASIONS.getManager().getBoolean()) {
                // The attacker's shield is only checked when the shields-disallow-invasions
                // setting is on, and it uses the same kingdom-or-nation rule as the defender's
                // shield.
                Nation invaderNation = inv.getNation();
                kingdomShield = (invaderNation == null || (inv.hasShield() && !nationsUseShield));

                long lastInvasion = inv.getLastInvasion();
                long timeSinceLastInvasion = System.currentTimeMillis() - lastInvasion;
                if (!nationsUseShield && lossMillis > 0 && timeSinceLastInvasion < lossMillis) {
                    kingdomShield = true;
                }

                shieldTime = kingdomShield ? inv.getShieldTimeLeft() : invaderNation.getShieldTimeLeft();
                if (shieldTime > 0) {
                    // Outside the window the attempt fails with a warning. Inside it, the window
                    // is cleared so the next attempt warns again.
                    if (!shieldWarningCooldown.isInCooldown(invader.getUniqueId())) {
                        (kingdomShield ? KingdomsLang.COMMAND_INVADE_SHIELD_INVADER_KINGDOM : KingdomsLang.COMMAND_INVADE_SHIELD_INVADER_NATION)
                                .sendMessage(invader,
                                        "shield", TimeFormatter.of(shieldTime));
                        shieldWarningCooldown.add(invader.getUniqueId(), 5, TimeUnit.SECONDS);
                        return CommandResult.FAILED;
                    }

                    shieldWarningCooldown.stop(invader.getUniqueId());
                    // When the nation's shield is in force and access loss is configured, only a
                    // message is queued and no shield is deactivated.
                    if (!kingdomShield && lossMillis > 0) {
                        notifyShield = () -> context.sendError(KingdomsLang.COMMAND_INVADE_SHIELD_INVADER_NATION_SHIELD_ACCESS_LOSS);
                    } else {
                        // These copies are effectively final so the lambda can capture them.
                        boolean finalKingdomShield = kingdomShield;
                        long finalShieldTime = shieldTime;
                        notifyShield = () -> {
                            (finalKingdomShield ? KingdomsLang.COMMAND_INVADE_SHIELD_INVADER_KINGDOM_DISABLED : KingdomsLang.COMMAND_INVADE_SHIELD_INVADER_NATION_DISABLED).sendMessage(
                                    invader,
                                    "shield", TimeFormatter.of(finalShieldTime),
                                    "invader", invader.getName(),
                                    "kingdom", def.getName()
                            );

                            if (finalKingdomShield) {
                                inv.deactivateShield();
                            } else {
                                invaderNation.deactivateShield();
                            }
                        };
                    }
                }
            }
        }

        // Capital radius.
        if (cooldowns && nation != null && InvasionFactory.nationCapitalRadiusProtection(nation, def, invader, land)) {
            // A true result from the capital-radius helper blocks the invasion.
            return CommandResult.FAILED;
        }

        // INVADER MAX CLAIMS
        // DEFENDER MAX POWERCELLS
        {
            // The key holds the chunks that will be invaded, and the value holds the powercell
            // structures found.
            Pair<Set<SimpleChunkLocation>, Map<SimpleChunkLocation, Structure>> result = InvasionFactory.getAffectedLands(land);
            Set<SimpleChunkLocation> lands = result.getKey();

            Map<SimpleChunkLocation, Structure> powercells = result.getValue();
            // Powercells always trigger the warning, but the command only stops when no invadable
            // chunks remain.
            if (!powercells.isEmpty()) {
                KingdomsLang.COMMAND_INVADE_POWERCELL.sendError(invader);
                if (lands.isEmpty()) return CommandResult.FAILED;
            }

            // Checks that the invader's kingdom can take one more claim in this world.
            if (cooldowns && !InvasionFactory.handleMaxClaims(invader.getWorld(), context, kp, inv, 1)) {
                return CommandResult.FAILED;
            }

            // COSTS
            long rp = 0;
            // These stay at zero for admins, so the refund after a cancelled event does nothing
            // for them.
            double bank = 0;
            if (cooldowns) {
                Pair<Long, Double> cost = InvasionFactory.getInvasionCosts(invader, notify);
                rp = cost.getKey();
                bank = cost.getValue();

                // Both costs must be affordable before either one is deducted.
                if (!inv.hasMoney(bank) || !inv.hasResourcePoints(rp)) {
                    KingdomsLang.COMMAND_INVADE_COSTS.sendError(invader,
                            "rp", StringUtils.toFancyNumber(rp),
                            "money", StringUtils.toFancyNumber(bank)
                    );
                    return CommandResult.FAILED;
                }

                // The costs are deducted before the event fires, so a cancelled event can refund
                // exactly these amounts.
                inv.addResourcePoints(-rp);
                inv.addBank(-bank);
            }

            KingdomPreInvadeEvent event = InvasionFactory.standardInvasion(land, lands, invader, notify);
            if (event.isCancelled()) {
                // A refused invasion gives the costs paid above back.
                inv.addResourcePoints(rp);
                inv.addBank(bank);
                return CommandResult.FAILED;
            }

            // The shield message or deactivation happens only now that the invasion has started.
            if (notifyShield != null) notifyShield.run();

            KingdomsLang.COMMAND_INVADE_INVADING.sendMessage(invader, "kingdom", def.getName());

            // Online defenders are told only when the countdown-show-to-defender setting is on.
            if (KingdomsConfig.Invasions.COUNTDOWN_SHOW_TO_DEFENDER.getManager().getBoolean()) {
                for (Player player : def.getOnlineMembers()) {
                    KingdomsLang.COMMAND_INVADE_INVADING_DEFENDER_NOTIFY.sendMessage(player, "invader", invader.getName());
                }
            }

            // Every online member of the invading kingdom receives the announcement with the
            // land's location.
            for (Player player : inv.getOnlineMembers()) {
                KingdomsLang.COMMAND_INVADE_ANNOUNCEMENT.sendMessage(player,
                        "invader", invader.getName(),
                        "kingdom", def.getName(),
                        "location", land.getLocation()
                );
            }

        }

        return CommandResult.SUCCESS;
    }

    /**
     * Evaluates the configured expression with the kingdom as placeholder context and truncates
     * the result to an int. It returns null when the result is zero or less, meaning there is no
     * requirement. Otherwise it counts only the online members that ServiceHandler reports as
     * authenticated. For example, 3.7 becomes 3, and with 2 authenticated members online it
     * returns (3, 2), which callers treat as a failure.
     */
    public static Pair<Integer, Integer> meetsMinOnlineMembers(Kingdom kingdom, EnumConfig config) {
        int minMembers = (int) MathUtils.eval(config.getManager().getMathExpression(), new PlaceholderContextBuilder().withContext(kingdom));
        if (minMembers <= 0) return null;

        int onlineMembers = 0;
        for (Player member : kingdom.getOnlineMembers()) {
            if (!ServiceHandler.isAuthenticated(member)) continue;
            onlineMembers++;
        }
        return Pair.of(minMembers, onlineMembers);
    }

    @Override
    public CommandResult executeX(CommandContext context) {
        // When run as a command, invasions always pass notify as false.
        return execute(context, false);
    }
}
