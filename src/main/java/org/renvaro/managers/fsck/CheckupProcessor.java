package org.renvaro.managers.fsck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.renvaro.commands.CommandContext;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.ProtectionSign;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.mails.Mail;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.libs.xseries.XBlock;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;

/**
 * The "/k admin fsck" data checker: looks for references between kingdoms, nations, players, lands
 * and mails that do not match, reports each issue to the command's sender and, with "fix", repairs
 * it. With "chunkOperations" it also checks the blocks of structures and protection signs on the
 * main thread. Registered {@link CheckupHandler}s run their own checks and their handlers for each
 * checked object.
 */
public class CheckupProcessor {
    /**
     * Ticks before the tasks still waiting for the main thread are reported.
     */
    private static final long WATCHDOG_DELAY = 20L * 30;

    private final CommandContext context;
    private final boolean chunkOperations;
    private final boolean fix;
    /**
     * Work handed to the main thread and not done yet; each entry records where it was queued.
     */
    private final Collection<RuntimeException> pendingOperations = ConcurrentHashMap.newKeySet();
    private final AtomicInteger issues = new AtomicInteger(), fixed = new AtomicInteger();

    public CheckupProcessor(CommandContext context, boolean chunkOperations, boolean fix) {
        this.context = context;
        this.chunkOperations = chunkOperations;
        this.fix = fix;
    }

    public Collection<RuntimeException> getPendingOperations() {
        return pendingOperations;
    }

    public CommandContext getContext() {
        return context;
    }

    public boolean isFixing() {
        return fix;
    }

    /**
     * Reports an issue and, when fixing, runs the repair.
     *
     * @param message   the issue, with the describer's placeholders
     * @param describer fills the placeholders
     * @param repair    the fix, or null when it cannot be fixed automatically
     */
    public void issue(String message, Function1<MessageBuilder, Unit> describer, Runnable repair) {
        issues.incrementAndGet();
        MessageBuilder builder = new MessageBuilder();
        describer.invoke(builder);
        boolean repaired = fix && repair != null;
        if (repaired) {
            repair.run();
            fixed.incrementAndGet();
        }
        new StaticMessenger("{$e}" + message + (repaired ? " {$sep}({$p}fixed{$sep})" : ""))
                .sendMessage(context.getSender(), builder);
    }

    private void external(Object object) {
        for (CheckupHandler handler : CheckupHandler.EXTERNAL_HANDLERS) {
            BiConsumer<Object, CheckupProcessor> predefined = handler.getPredefinedHandlers().get(object.getClass());
            if (predefined != null) predefined.accept(object, this);
        }
    }

    public void handle() {
        new HangingTaskWatchdog(this).runTaskLaterAsynchronously(Kingdoms.get(), WATCHDOG_DELAY);
        KingdomsDataCenter data = KingdomsDataCenter.get();

        for (Kingdom kingdom : new ArrayList<>(data.getKingdomManager().getKingdoms())) checkKingdom(kingdom);
        for (Nation nation : new ArrayList<>(data.getNationManager().peekAllData())) checkNation(nation);
        for (KingdomPlayer player : new ArrayList<>(data.getKingdomPlayerManager().peekAllData())) checkPlayer(player);
        for (Land land : new ArrayList<>(data.getLandManager().getLoadedData())) checkLand(land);
        for (Mail mail : new ArrayList<>(data.getMessageTransferAgent().peekAllData())) checkMail(mail);
        for (CheckupHandler handler : CheckupHandler.EXTERNAL_HANDLERS) handler.handle(this);

        if (!chunkOperations) {
            sendSummary();
            return;
        }
        RuntimeException operation = new RuntimeException("fsck chunk operations");
        pendingOperations.add(operation);
        Bukkit.getScheduler().runTask(Kingdoms.get(), () -> {
            try {
                for (Land land : new ArrayList<>(data.getLandManager().getLoadedData())) checkBlocks(land);
            } finally {
                pendingOperations.remove(operation);
            }
            sendSummary();
        });
    }

    private void sendSummary() {
        new StaticMessenger("{$p}Data check done: {$s}%issues% {$p}issues found, {$s}%fixed% {$p}fixed.")
                .sendMessage(context.getSender(), new MessageBuilder().raw("issues", issues.get()).raw("fixed", fixed.get()));
    }

    private void checkKingdom(Kingdom kingdom) {
        for (UUID member : new ArrayList<>(kingdom.unsafeGetMembers())) {
            KingdomPlayer player = KingdomPlayer.getKingdomPlayer(member);
            if (!kingdom.getId().equals(player.getKingdomId())) {
                issue("Kingdom {$es}%kingdoms_kingdom_name% {$e}lists {$es}%player_id% {$e}as a member, who is not in it.",
                        new CheckupProcessor11(kingdom, player), () -> kingdom.unsafeGetMembers().remove(member));
            }
        }
        for (SimpleChunkLocation chunk : new ArrayList<>(kingdom.unsafeGetLandLocations())) {
            Land land = chunk.getLand();
            if (land == null || !kingdom.getId().equals(land.getKingdomId())) {
                issue("Kingdom {$es}%kingdoms_kingdom_name% {$e}lists a land it does not own.",
                        new CheckupProcessor10(kingdom, chunk), () -> kingdom.unsafeGetLandLocations().remove(chunk));
            }
        }
        external(kingdom);
    }

    private void checkNation(Nation nation) {
        Set<UUID> members = nation.unsafeGetMembers();
        for (UUID member : new ArrayList<>(members)) {
            Kingdom kingdom = Kingdom.getKingdom(member);
            if (kingdom == null || !nation.getId().equals(kingdom.getNationId())) {
                issue("Nation {$es}%nation_id% {$e}lists the kingdom {$es}%kingdom_name% {$e}which is not in it.",
                        new CheckupProcessor20(nation, member, kingdom), () -> members.remove(member));
            }
        }
        if (!members.contains(nation.getCapitalId())) {
            issue("The capital of nation {$es}%nation_id% {$e}is not one of its kingdoms.", new CheckupProcessor17(nation), null);
        }
        external(nation);
    }

    private void checkPlayer(KingdomPlayer player) {
        UUID kingdomId = player.getKingdomId();
        if (kingdomId != null && Kingdom.getKingdom(kingdomId) == null) {
            issue("A player is in the unknown kingdom {$es}%uuid%{$e}.", new CheckupProcessor22(player, kingdomId), player::silentlyLeaveKingdom);
        } else {
            Kingdom kingdom = player.getKingdom();
            Set<SimpleChunkLocation> wrong = new HashSet<>();
            for (SimpleChunkLocation chunk : player.getClaims()) {
                if (kingdom == null || !kingdom.isClaimed(chunk)) {
                    wrong.add(chunk);
                    issue("A player is listed as the claimer of a land of another kingdom.", new CheckupProcessor23(player, chunk), null);
                }
            }
            if (fix && !wrong.isEmpty()) {
                player.processClaims(wrong, false, true);
                fixed.addAndGet(wrong.size());
            }
        }
        external(player);
    }

    private void checkLand(Land land) {
        if (land.isClaimed()) {
            Kingdom kingdom = land.getKingdom();
            if (kingdom == null) {
                issue("A land is claimed by the unknown kingdom {$es}%kingdom_id%{$e}.", new CheckupProcessor14(land), land::silentUnclaim);
            } else if (!kingdom.unsafeGetLandLocations().contains(land.getLocation())) {
                issue("A land is missing from the lands of its kingdom.", new CheckupProcessor15(land),
                        () -> kingdom.unsafeGetLandLocations().add(land.getLocation()));
            }
        }
        external(land);
    }

    private void checkMail(Mail mail) {
        for (UUID recipient : mail.getRecipients()) {
            Kingdom from = mail.getFromKingdom() == null ? null : Kingdom.getKingdom(mail.getFromKingdom());
            if (from != null && Kingdom.getKingdom(recipient) == null) {
                issue("Mail {$es}%mail_id% {$e}of {$es}%kingdoms_kingdom_name% {$e}was sent to an unknown kingdom.",
                        new CheckupProcessor13(from, mail.getId()), null);
            }
        }
        external(mail);
    }

    /**
     * Main thread: structures whose block is gone and protection signs whose sign is gone.
     */
    private void checkBlocks(Land land) {
        for (Structure structure : new ArrayList<>(land.getStructures().values())) {
            if (XBlock.isAir(structure.getBlock().getType())) {
                issue("A structure has no block.", new CheckupProcessor21(structure),
                        () -> land.getStructures().remove(structure.getLocation()));
            }
        }
        Map<SimpleLocation, ProtectionSign> signs = land.getProtectedBlocks();
        for (Map.Entry<SimpleLocation, ProtectionSign> entry : new ArrayList<>(signs.entrySet())) {
            ProtectionSign sign = entry.getValue();
            Block signBlock = sign.getLocation().getBlock();
            if (!(signBlock.getState() instanceof Sign)) {
                issue("A protection sign is missing: {$es}%sign%{$e}.", new CheckupProcessor24(sign, entry.getKey().getBlock(), signBlock),
                        () -> signs.remove(entry.getKey()));
            }
        }
    }
}
