/*
 * When a player drops an item, this waits 7 ticks and then, off the main thread, searches blocks
 * within radius 3 of the item for structures on claimed land that act as fuel containers, have
 * fuel enabled and have a variant whose matcher accepts the dropped stack. Among the matches it
 * prefers containers that are not full, and then the one nearest the drop. If the chosen container
 * is full, the player gets an error. Otherwise the fuel is raised toward the maximum, the item
 * entity shrinks to the unused items or is removed, and a hologram shows the result for 100 ticks.
 */
package org.renvaro.managers.structures;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.constants.land.FuelContainer;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.data.Pair;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.ItemMatcher;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.nms.HologramFactory;
import org.renvaro.utils.string.StringUtils;

public final class FuelManager implements Listener {

    @EventHandler
    public final void onDrop(final PlayerDropItemEvent e) {
        // Runs asynchronously 7 ticks after the event, so the item entity may be gone by then; the
        // validity check below covers that.
        Bukkit.getScheduler().runTaskLaterAsynchronously(Kingdoms.get(), () -> {
            Item itemDrop = e.getItemDrop();
            if (!itemDrop.isValid()) return;
            SimpleLocation dropLocation = SimpleLocation.of(itemDrop.getLocation());
            // Atomic holders let the search callback update the best pick and its fullness between
            // calls, since a lambda cannot reassign locals.
            AtomicReference<Pair<Structure, ItemMatcher>> bestCandidate = new AtomicReference<>();
            AtomicBoolean bestHasFuel = new AtomicBoolean();

            // The callback returns false in every branch and keeps its choice in the atomics
            // instead of returning it.
            LocationUtils.findBlock(itemDrop.getLocation().getBlock(), 3, block -> {
                SimpleLocation blockLocation = SimpleLocation.of(block);
                SimpleChunkLocation cLoc = blockLocation.toSimpleChunkLocation();
                Land land = cLoc.getLand();
                if (land == null || !land.isClaimed()) return false;

                Structure candidate = land.getStructures().get(blockLocation);
                if (candidate == null) return false;
                if (!(candidate instanceof FuelContainer)) return false;
                ConfigAccessor fuelSection = ((StructureStyle) candidate.getStyle()).getOption("fuel").getSection();
                if (!fuelSection.getBoolean("enabled")) return false;

                ItemMatcher matcher = null;

                ItemStack dropStack = e.getItemDrop().getItemStack();
                // The matcher stays non-null only when a variant accepts the stack, so the first
                // accepting variant in iteration order is kept.
                for (ConfigSection variant : fuelSection.gotoSection("variants").getSection().getSections().values()) {
                    matcher = new ItemMatcher(variant);
                    if (matcher.matches(dropStack)) break;
                    matcher = null;
                }

                if (matcher == null) return false;

                FuelContainer container = (FuelContainer) candidate;
                // Asking for the maximum amount is treated here as the container being full.
                boolean hasFuel = container.hasFuel(container.getMaxFuel());
                // A full candidate never replaces a best pick that is not full.
                if (hasFuel && bestCandidate.get() != null && !bestHasFuel.get()) return false;

                // When both have the same fullness, the nearer one wins and a tie in distance goes
                // to the later candidate. A non-full candidate always replaces a full best without
                // any distance check.
                if (hasFuel == bestHasFuel.get()) {
                    Pair<Structure, ItemMatcher> bestPair = bestCandidate.get();
                    if (bestPair != null) {
                        SimpleLocation bcLoc = bestPair.getKey().getLocation();
                        SimpleLocation candidateLoc = candidate.getLocation();
                        double bDistance = dropLocation.distance(bcLoc);
                        double nDistance = dropLocation.distance(candidateLoc);
                        if (bDistance < nDistance) return false;
                    }
                }


                bestHasFuel.set(hasFuel);
                bestCandidate.set(Pair.of(candidate, matcher));
                return false;
            });
            Pair<Structure, ItemMatcher> pair = bestCandidate.get();
            if (pair == null) return;

            Structure structure = pair.getKey();
            FuelContainer itemContainer = (FuelContainer) structure;
            ItemStack itemStack = itemDrop.getItemStack();
            // The search takes time, so the entity is checked again before it is used.
            if (!itemDrop.isValid()) return;
            if (itemDrop.isDead()) return;

            Player p = e.getPlayer();
            // A full best pick leaves the item on the ground and reports the current fuel.
            if (bestHasFuel.get()) {
                KingdomsLang.STRUCTURE_FUEL_FULL.sendError(p, "fuel", StringUtils.toFancyNumber(itemContainer.getFuel()));
                structure.playSound("fuel-full");
                return;
            }

            int stackSize = itemStack.getAmount();
            // Five smoke particles for each item in the stack.
            ParticleDisplay.of(Particle.SMOKE_NORMAL).offset(0.3).withCount(stackSize * 5).spawn(itemDrop.getLocation());
            structure.playSound("fuel-fill");
            ItemMatcher matcher = pair.getValue();
            double oldFuel = itemContainer.getFuel();

            double fillPerItem = matcher.getSection().getDouble("fill-amount-per-item");
            double addedFuel = fillPerItem * stackSize;
            double maxFuel = itemContainer.getMaxFuel();
            itemContainer.setFuel(Math.min(maxFuel, itemContainer.getFuel() + addedFuel));
            int remaining = 0;

            // Example: max 100, old 90, 4 per item, stack of 5 gives added 20, accepted 10,
            // overflow 10, so floor(2.5) leaves 2 items. The partly used item is consumed. If the
            // container did not fill up, remaining stays 0 and the entity is removed.
            if (itemContainer.getFuel() == maxFuel) {
                double accepted = maxFuel - oldFuel; // The amount that actually fit into the container
                double overflow = addedFuel - accepted; // The amount in excess

                remaining = (int) Math.floor(overflow / fillPerItem);
            }
            final int finalRemaining = remaining;
            // Entity changes are sent back to the main thread.
            Bukkit.getScheduler().runTask(Kingdoms.get(), () -> {
                if (finalRemaining > 0) {
                    itemStack.setAmount(finalRemaining);
                    itemDrop.setItemStack(itemStack);
                    return;
                }
                itemDrop.remove();
            });

            // The added-fuel value is the whole stack's worth, including any overflow that did not
            // fit.
            MessageBuilder builder = new MessageBuilder()
                    .withContext(p).raws("old-fuel", StringUtils.toFancyNumber(oldFuel),
                            "added-fuel", StringUtils.toFancyNumber(addedFuel),
                            "fuel", StringUtils.toFancyNumber(itemContainer.getFuel()));

            String msg = (itemContainer.getFuel() == maxFuel ? KingdomsLang.STRUCTURE_FUEL_MAXXED : KingdomsLang.STRUCTURE_FUEL_FILL).parse(builder);
            Bukkit.getScheduler().runTask(Kingdoms.get(), () -> {
                ArmorStand hologram = HologramFactory.spawnUpwards(structure.getLocation().toBukkitLocation(), msg);
                // The hologram is removed after 100 ticks.
                Bukkit.getScheduler().runTaskLater(Kingdoms.get(), hologram::remove, 100L);
            });
        }, 7L);

    }

}
