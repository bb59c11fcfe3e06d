/*
 * Applies a land's Regulator rules: on claimed land it cancels natural, lightning and
 * silverfish-block spawns when the matching disable rule is set, and under the auto-fill rule it
 * refills ranged turrets with the kingdom's resource points. Refills start when a regulator is
 * placed, when a ranged turret is placed, and one tick after a kingdom converts resource points.
 * Every refill ends in refillTurret, which prices the fill from the regulator style's formula and
 * fires a TurretAmmoFillEvent. Listeners may cancel that event or change its amount before points
 * are charged.
 */
package org.renvaro.managers.structures;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Animals;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.events.general.GroupResourcePointConvertEvent;
import org.renvaro.events.items.KingdomItemPlaceEvent;
import org.renvaro.events.items.turrets.TurretAmmoFillEvent;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.internal.enumeration.QuickEnumSet;

import static org.renvaro.constants.land.structures.objects.Regulator.Rule.AUTO_FILL_TURRETS;
import static org.renvaro.constants.land.structures.objects.Regulator.Rule.DISABLE_ANIMAL_SPAWNING;
import static org.renvaro.constants.land.structures.objects.Regulator.Rule.DISABLE_MOB_SPAWNING;
import static org.renvaro.utils.MathUtils.eval;

public final class RegulatorManager implements Listener {
    /**
     * Only spawns with these three reasons are checked against the rules; any other reason is
     * ignored.
     */
    private static final QuickEnumSet<SpawnReason> handledSpawnReasons = new QuickEnumSet<>(SpawnReason.values())
            .addAll(SpawnReason.NATURAL, SpawnReason.LIGHTNING, SpawnReason.SILVERFISH_BLOCK);

    @EventHandler(ignoreCancelled = true)
    public final void onSpawn(CreatureSpawnEvent e) {
        // Armor stands fire this event too, but the spawn rules never block them.
        if (e.getEntityType() == EntityType.ARMOR_STAND) return;
        if (!handledSpawnReasons.contains(e.getSpawnReason())) return;

        Location lo = e.getLocation();
        Land l = Land.getLand(lo);
        if (l == null || !l.isClaimed()) return;

        Regulator structure = l.getStructure(Regulator.class);
        if (structure == null) return;

        // Every entity that is not an Animals instance falls under the mob rule. A cow checks
        // DISABLE_ANIMAL_SPAWNING, and a zombie checks DISABLE_MOB_SPAWNING.
        if (structure.hasRule(e.getEntity() instanceof Animals ? DISABLE_ANIMAL_SPAWNING : DISABLE_MOB_SPAWNING)) {
            e.setCancelled(true);
        }
    }

    /**
     * MONITOR priority together with ignoreCancelled means the refill runs only for placements
     * that no other listener cancelled.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onRegulatorPlace(KingdomItemPlaceEvent<?> e) {
        if (!(e.getKingdomItem() instanceof Regulator)) return;
        Regulator regulator = (Regulator) e.getKingdomItem();

        // If the rule is set and the player (maybe) has enough money to
        // fill the turrets...
        if (!regulator.hasRule(AUTO_FILL_TURRETS)) return;

        Land land = regulator.getLand();
        Kingdom kg = land.getKingdom();

        refillAllTurrets(land, kg, regulator);
    }

    /**
     * Only out-of-ammo ranged turrets are refilled. The loop stops at the first turret the kingdom
     * cannot afford, so turrets later in the map's iteration order stay empty.
     */
    public static void refillAllTurrets(Land land, Kingdom kg, Regulator regulator) {
        for (Turret turret : land.getTurrets().values()) {
            if (
                    (turret instanceof RangedTurret)
                            && ((RangedTurret) turret).isOutOfAmmo()
            ) {
                if (!refillTurret((RangedTurret) turret, kg, regulator)) {
                    // Couldn't refill because the kingdom lacks the RP.
                    break;
                }
            }
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onKingdomResourcePointIncreaseTurretRefill(GroupResourcePointConvertEvent e) {
        if (!(e.getGroup() instanceof Kingdom)) return;
        // The refill runs one tick later rather than inside the handler, so it reads the balance
        // after the conversion event has been handled.
        Bukkit.getScheduler().runTaskLater(Kingdoms.get(), () -> {
            Kingdom kg = (Kingdom) e.getGroup();
            for (Land land : kg.getLands()) {
                Regulator regulator = land.getStructure(Regulator.class);
                if (regulator == null) continue;
                if (!regulator.hasRule(AUTO_FILL_TURRETS)) continue;
                refillAllTurrets(land, kg, regulator);
            }
        }, 1);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onTurretPlaceRefill(KingdomItemPlaceEvent<?> e) {
        // This path fills only the newly placed turret and, unlike refillAllTurrets, does not
        // check isOutOfAmmo first.
        if (!(e.getKingdomItem() instanceof RangedTurret)) return;

        RangedTurret turret = (RangedTurret) e.getKingdomItem();
        Land land = turret.getLand();

        // If the rule is set and the player (maybe) has enough money to
        // fill the turrets...
        Regulator regulator = land.getStructure(Regulator.class);
        if (regulator == null) return;
        if (!regulator.hasRule(AUTO_FILL_TURRETS)) return;

        Kingdom kg = land.getKingdom();
        refillTurret(turret, kg, regulator);
    }

    /**
     * Returns false if the turret couldn't be refilled due to a lack of RP.
     */
    public static boolean refillTurret(RangedTurret turret, Kingdom kg, Regulator regulator) {
        // A zero or negative balance fails before the cost formula is evaluated.
        if (kg.getResourcePoints() <= 0L) return false;

        int maxAmmo = turret.getMaxAmmo(kg);
        // The style's auto-fill-cost expression is evaluated with the kingdom's placeholders and
        // maxAmmo. The cast to long drops any fraction, so 12.7 becomes 12.
        long cost = (long) eval(regulator.getStyle().getOption("auto-fill-cost").getMathExpression(), new PlaceholderContextBuilder()
                .withContext(kg)
                .raw("maxAmmo", maxAmmo)
        );
        // Not enough RP to fill the turret.
        if (!kg.hasResourcePoints(cost)) {
            return false;
        }
        // The requested amount starts at maxAmmo, and the regulator is stored in the metadata
        // under Regulator.NS for listeners.
        TurretAmmoFillEvent e = new TurretAmmoFillEvent(turret, maxAmmo, cost, TurretAmmoFillEvent.FillType.REGULATOR, null);
        e.getMetadata().put(Regulator.NS, regulator);
        Bukkit.getPluginManager().callEvent(e);
        // Points are charged and ammo set, using the possibly changed event amount, only when the
        // event is not cancelled. A cancelled event still returns true, so refillAllTurrets keeps
        // going.
        if (!e.isCancelled()) {
            kg.addResourcePoints(-cost);
            turret.setAmmo(e.getAmount());
        }
        return true;
    }
}
