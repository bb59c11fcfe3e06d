/*
 * Defines the "warppad" structure type, which builds WarpPad objects and restores their saved
 * fuel. Opening a pad shows a paginated GUI listing every structure of the pad's kingdom, grouped
 * by structure type, with each entry's coordinates and the fuel a trip there would cost. Clicking
 * an entry checks fuel, finds a safe landing spot and fires a cancellable WarpPadTeleportEvent. It
 * then charges fuel from the event's final cost and teleports the player either after a short
 * fixed pause or after a per-second countdown tracked by TpManager. Portal particle rings mark
 * departure and arrival.
 */
package org.renvaro.constants.land.structures.type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.land.structures.objects.WarpPad;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.events.items.KingdomItemEmbeddedEvent;
import org.renvaro.events.items.structures.WarpPadTeleportEvent;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.GUIMultiPagination;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.managers.teleportation.TeleportTask;
import org.renvaro.managers.teleportation.TpManager;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.PaperUtils;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.string.StringUtils;

public class StructureWarpPad extends StructureType {
    public StructureWarpPad() {
        super("warppad");
    }

    @Override
    public WarpPad build(KingdomItemBuilder<Structure, StructureStyle, StructureType> builder) {
        return new WarpPad(builder.getStyle(), builder.getLocation());
    }

    @Override
    public void deserialize(Structure item, DeserializationContext<SectionableDataGetter> context) {
        // The shared structure fields are loaded first; only the fuel value is specific to warp
        // pads.
        super.deserialize(item, context);
        // The cast relies on the item being a WarpPad, which is what build returns for this type.
        WarpPad pad = (WarpPad) item;
        pad.setFuel(context.getDataProvider().getDouble("fuel"));
    }

    @Override
    public InteractiveGUI open(KingdomItemGUIContext<Structure> context) {
        return buildWarpPadGUI(context, 0);
    }

    /**
     * The whole GUI is rebuilt for each page, so structure lists and fuel costs are recomputed on
     * every page change.
     */
    private static InteractiveGUI buildWarpPadGUI(KingdomItemGUIContext<Structure> context, int page) {
        KingdomItemEmbeddedEvent interactEvent = context.getEvent();
        Player player = interactEvent.getPlayer().getPlayer();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        WarpPad thisPad = (WarpPad) interactEvent.getKingdomItem();
        Kingdom kingdom = thisPad.getLand().getKingdom();

        // Build GUI
        InteractiveGUI gui = GUIAccessor.prepare(player, KingdomsGUI.STRUCTURES_WARPPAD, thisPad.getEdits(kingdom));
        // Returns null to the caller of open when GUIAccessor does not hand back a GUI.
        if (gui == null) return null;

        // Changing page calls this method again with the new page index and the same context.
        GUIMultiPagination pagination = new GUIMultiPagination<>(gui, page, changed -> buildWarpPadGUI(context, changed));

        // Groups the kingdom's structures under their type name, with one bucket per type at most.
        final Map<String, List<Structure>> structures = new HashMap<>(StructureRegistry.getTypes().size());
        for (Structure structure : kingdom.getAllStructures())
            structures.computeIfAbsent(structure.getStyle().getType().getName(), l -> new ArrayList<>())
                    .add(structure);

        // Sections follow the registry's key order; a type the kingdom has no structure of passes
        // null, since it never got a bucket.
        for (String type : StructureRegistry.getTypes().keySet())
            pagination.paginate(type, structures.get(type));

        for (GUIMultiPagination.MappedOption mappedOption : (Collection<GUIMultiPagination.MappedOption>) pagination.paginate()) {
            ReusableOptionHandler placeholder = mappedOption.getOption();

            for (Structure structureInAll : (Collection<Structure>) mappedOption.getCollection()) {
                // Once a section's placeholder slots are used up, the remaining structures of that
                // type get no entry.
                if (!placeholder.hasNext()) continue;

                SimpleLocation loc = structureInAll.getLocation();
                final double distanceSquared;
                // Across worlds there is no real distance, so the configured factor is used as the
                // squared distance; a factor of 10000 gives a distance of 100 after the square
                // root.
                if (thisPad.getLocation().getWorld().equals(structureInAll.getLocation().getWorld()))
                    distanceSquared = thisPad.getLocation().distanceSquared(structureInAll.getLocation());
                else
                    distanceSquared = thisPad.getStyle().getOption("other-world-distance-factor").getDouble();

                // The distance in blocks is what reaches the cost formula as "distance". For
                // example, structures 10 blocks apart give 10.
                final double distance = Math.sqrt(distanceSquared);
                // With fuel disabled the cost is 0; otherwise the configured expression is
                // evaluated with the pad's level as lvl and the block distance as distance.
                final double fuelCost = thisPad.getStyle().getOption("fuel", "enabled")
                        .getBoolean() ? MathUtils.eval(
                        thisPad.getStyle().getOption("teleport-fuel-cost").getString(), kingdom,
                        "lvl", thisPad.getLevel(), "distance", distance) : 0;
                // Fill in the placeholder.
                placeholder.setEdits(
                        "fuel-cost", StringUtils.toFancyNumber(fuelCost),
                        "world", loc.getWorld(),
                        "x", loc.getX(),
                        "y", loc.getY(),
                        "z", loc.getZ(),
                        "structure-name", structureInAll.getNameOrDefault())
                        .onNormalClicks(() -> {
                            // The menu is closed before any of the checks below, so a failed
                            // attempt still leaves the player outside the GUI.
                            player.closeInventory();

                            // Admins skip this check and the later deduction; the cost compared is
                            // the one computed when the GUI was built.
                            if (!kp.isAdmin() && !thisPad.hasFuel(fuelCost)) {
                                KingdomsLang.WARPPAD_LOW_FUEL.sendError(player, "fuel-cost",
                                        StringUtils.toFancyNumber(fuelCost), "fuel",
                                        StringUtils.toFancyNumber(thisPad.getFuel()));
                                return;
                            }

                            // The 0.5 offsets aim at the centre of the target structure's block
                            // before a safe spot is searched.
                            Location destination = LocationUtils.getSafeLocation(
                                    structureInAll
                                            .getLocation()
                                            .toBukkitLocation()
                                            .add(0.5, 0, 0.5));

                            if (destination == null) {
                                KingdomsLang.WARPPAD_NO_SAFE_LOCATION.sendError(player);
                                return;
                            }

                            // Listeners get the pad, player, target, destination and cost, and may
                            // cancel or alter them.
                            WarpPadTeleportEvent event =
                                    new WarpPadTeleportEvent(
                                            thisPad,
                                            kp,
                                            structureInAll,
                                            destination,
                                            fuelCost
                                    );

                            Bukkit.getPluginManager().callEvent(event);
                            if (event.isCancelled()) return;

                            // Fuel is subtracted using the event's cost, not the local fuelCost,
                            // so listener changes take effect.
                            if (!kp.isAdmin())
                                thisPad.addFuel(-event.getFuelCost());

                            thisPad.playSound("teleport-sound");
                            // The event's location is used, so a listener may redirect the
                            // destination.
                            teleport(event.getLocation(), thisPad, player);
                        })
                        .done();
            }
        }

        return context.finalizeGUI(gui);
    }

    /**
     * Teleports the player either instantly or after the structure's teleport delay countdown.
     */
    private static void teleport(Location destination, KingdomItem structure, Player player) {
        // A player with a teleport already pending gets no second one, and no message.
        if (TpManager.alreadyTping(player)) return;

        int default_delay = ((StructureStyle) structure.getStyle()).getOption("teleport-delay").getInt();

        // Instant mode applies when the delay is zero or negative, when the player is in an
        // invulnerable game mode, or when they hold the bypass permission.
        if (default_delay <= 0 || PlayerUtils.invulnerableGameMode(player) || KingdomsPluginPermission.STRUCTURES_WARPPAD_BYPASS_COUNTDOWN.hasPermission(player, true)) {
            // Marks the departure point, then teleports 10 ticks later and marks the arrival
            // point.
            playPortalEffect(player.getLocation());
            Bukkit.getScheduler().runTaskLater(Kingdoms.get(), () -> {
                player.teleport(destination);
                playPortalEffect(player.getLocation());
            }, 10L);

            // The success message is sent right away, before the delayed teleport actually
            // happens.
            KingdomsLang.WARPPAD_SUCCESS.sendMessage(player);
        } else {
            PaperUtils.prepareChunksIgnored(default_delay, destination);

            // Runs off the main thread every 20 ticks, starting at once. With a delay of 3 it
            // shows 3, 2 and 1 on ticks 0, 20 and 40, plays the effect when the count drops to 1,
            // and teleports on tick 60.
            BukkitTask timer = new BukkitRunnable() {
                private int countdown = default_delay;

                @Override
                public void run() {
                    if (countdown <= 0) {
                        // The teleport itself is scheduled back onto the main thread, since this
                        // timer runs asynchronously.
                        Bukkit.getScheduler().runTask(Kingdoms.get(), () -> player.teleport(destination));
                        KingdomsLang.WARPPAD_SUCCESS.sendMessage(player);
                        playPortalEffect(destination);
                        TpManager.end(player);
                    } else {
                        KingdomsLang.WARPPAD_TELEPORTING.sendMessage(player
                                , "countdown", countdown);
                        countdown--;
                        if (countdown == 1)
                            playPortalEffect(player.getLocation());
                    }
                }
            }.runTaskTimerAsynchronously(Kingdoms.get(), 0, 20);
            // The task wraps the timer with movement checks and is registered with TpManager,
            // matching the TpManager.end call in the final tick.
            TeleportTask task = new TeleportTask(player, timer);
            task.assignBasicMoveChecks();
            TpManager.put(task);
        }
    }

    /**
     * Runs asynchronously every tick from tick 1. Each tick draws 6 points on a circle of radius 1
     * at the current height, raising the height by 0.2 to about 3 and then lowering it until it
     * reaches 0 or below, when the task cancels itself.
     */
    static void playPortalEffect(Location location) {
        // Rising and falling ring of portal particles around the location.
        new BukkitRunnable() {
            private ParticleDisplay particles =
                    ParticleDisplay.simple(location, Particle.PORTAL)
                            .withCount(5)
                            .offset(0.05, 0.05, 0.05);
            private double height = 0;
            private double step = 0.2;
            public void run() {
                double radius = 1;
                // This local int shadows the particles field, so the field is reached through
                // this.particles below.
                int particles = 6;
                // Six points give 60-degree slices, so the points sit at 0, 60, 120 degrees and so
                // on around the centre.
                double slice = 2 * Math.PI / particles;

                for (int i = 0; i < particles; i++) {
                    double angle = slice * i;

                    double newX = radius * Math.sin(angle);
                    double newZ = radius * Math.cos(angle);

                    this.particles.spawn(newX, this.height, newZ);
                }

                this.height += this.step;
                // Reaching 3 flips the step to negative, and the following ticks descend.
                if (this.height >= 3) this.step = -step;
                else if (this.height <= 0) this.cancel();
            }
        }.runTaskTimerAsynchronously(Kingdoms.get(), 1, 1);
    }
}
