/*
 * The abstract base for turret kinds. It carries whether a kind targets enemies and friends, and
 * leaves activation to subclasses. call fires an activation event, stores it on the turret as its
 * last activation and reports whether it was cancelled. open builds the turret GUI: an upgrade
 * action for every turret, and for RangedTurret instances also manual-operation toggling, seating,
 * and single or bulk ammo purchases. Each of these goes through a cancellable event, charges
 * resource points unless the player has the interact permission, then reopens the GUI and closes
 * it for other viewers.
 */
package org.renvaro.constants.land.turrets;

import com.google.common.base.Strings;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.KingdomItemType;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.constants.land.turrets.types.TurretTypeRanged;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.KingdomItemEmbeddedEvent;
import org.renvaro.events.items.KingdomItemUpgradeEvent;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.events.items.turrets.TurretAmmoFillEvent;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.managers.ChairManager;
import org.renvaro.managers.ChairSession;
import org.renvaro.utils.Chair;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.config.ConfigSection;

public abstract class TurretType extends KingdomItemType<Turret, TurretStyle, TurretType> {

    public static final String METADATA = "Turret";
    private final boolean enemies, friends;

    public TurretType(String name, boolean enemies, boolean friends) {
        super(name);
        this.enemies = enemies;
        this.friends = friends;
    }

    /**
     * The event is stored on the turret even when cancelled, and the return value is true when it
     * was cancelled.
     */
    public static boolean call(TurretActivateEvent e) {
        Bukkit.getPluginManager().callEvent(e);
        e.getTurret().setLastActivation(e);
        return e.isCancelled();
    }

    public boolean isRanged() {
        // A kind counts as ranged only when it subclasses TurretTypeRanged.
        return this instanceof TurretTypeRanged;
    }

    public abstract boolean activate(TurretActivateEvent e);

    @Override
    public InteractiveGUI open(KingdomItemGUIContext<Turret> context) {
        KingdomItemEmbeddedEvent e = context.getEvent();
        Kingdom kingdom = e.getPlayer().getKingdom();
        KingdomPlayer player = e.getPlayer();
        Player online = player.getPlayer();
        // Players with this permission skip both the resource point checks and the charges below.
        boolean ignore = KingdomsPluginPermission.TURRETS_INTERACT.hasPermission(online, true);
        Turret turret = (Turret) e.getKingdomItem();
        // The cost is worked out once, when the GUI opens; clicks use this value until open runs
        // again.
        int upgradeCost = turret.getUpgradeCost(kingdom);
        InteractiveGUI gui = GUIAccessor.prepare(online, "turrets/" + turret.getStyle().getName(), true, turret.getEdits(kingdom));
        // When no GUI can be prepared, nothing is registered and null is returned.
        if (gui == null) return null;
        /*
         Upgrade
         */
        int maxLevel = turret.getMaxLevel(kingdom);
        gui.push("upgrade", () -> {
            if (turret.getLevel() >= maxLevel) {
                KingdomsLang.TURRET_UPGRADE_MAX_LEVEL.sendMessage(online);
                return;
            }
            if (!ignore) {
                if (!kingdom.hasResourcePoints(upgradeCost)) {
                    KingdomsLang.TURRET_UPGRADE_NOT_ENOUGH_RESOURCE_POINTS.sendMessage(online);
                    return;
                }
            }
            // The event proposes the current level plus one. The upgrade uses the event's new
            // level, so a listener can change the result, but the charge stays the precomputed
            // upgradeCost.
            KingdomItemUpgradeEvent upgradeEvent = new KingdomItemUpgradeEvent(turret, turret.getLevel(), turret.getLevel() + 1, upgradeCost, player);
            Bukkit.getPluginManager().callEvent(upgradeEvent);

            if (upgradeEvent.isCancelled()) return;

            if (!ignore) {
                // Points are only taken after the event was not cancelled, and before the upgrade
                // is applied.
                kingdom.addResourcePoints(-upgradeCost);
            }

            turret.upgrade(upgradeEvent.getNewLevel());
            KingdomsLang.TURRET_UPGRADE_UPGRADED.sendMessage(online, "level", turret.getLevel());
            // Reopening rebuilds the edits and costs for the new level; other viewers' copies are
            // then closed.
            open(context);
            context.closeForOthers();
        });
        if (turret instanceof RangedTurret) {
            RangedTurret rangedTurret = (RangedTurret) turret;
            int tMaxAmmo = rangedTurret.getMaxAmmo(kingdom);
            gui.option("manual").on(ClickType.LEFT, () -> {
                rangedTurret.setManual(!rangedTurret.isManual());
                open(context);
                context.closeForOthers();
            }).on(ClickType.RIGHT, () -> {
                // Right click only seats the player when the turret is in manual mode. The seat is
                // half a block above the turret, and the session's callback clears the operator.
                if (!rangedTurret.isManual()) KingdomsLang.TURRETS_NOT_MANUAL.sendError(online);
                else {
                    rangedTurret.setOperator(online);
                    Entity seat = Chair.sitOnChair(online, rangedTurret.getLocation().toBukkitLocation().add(0, 0.5, 0));
                    ChairManager.sit(online, new ChairSession<RangedTurret>(seat, () -> rangedTurret.setOperator(null), rangedTurret));
                    KingdomsLang.TURRETS_MANUAL_OPERATING.sendMessage(online);
                }
            }).done();
            /*
             Ammo
             */
            ConfigSection ammoSection = gui.getOptionsSection().getSection("ammo");
            int ammoCost = ammoSection.getInt("cost");

            String fillCostString = ammoSection.getString("fill-cost");
            // When fill-cost is missing or empty, the default "neededAmmo / 8" is used; with max
            // ammo 100 and ammo 20, neededAmmo is 80 and the cost is 10.
            if (Strings.isNullOrEmpty(fillCostString)) fillCostString = "neededAmmo / 8";
            String fillCost = fillCostString;
            // This value is shown as the fill-cost and decides, when the GUI opens, which action
            // shift-left runs.
            int actualFillCost = (int) MathUtils.eval(fillCostString, kingdom, "neededAmmo", (tMaxAmmo - rangedTurret.getAmmo()));
            int ammoBuyAmt = ammoSection.getInt("ammo");

            Runnable ammoPurchase = () -> {
                if (!ignore) {
                    if (kingdom.getResourcePoints() < ammoCost) {
                        KingdomsLang.TURRET_AMMO_NOT_ENOUGH_RESOURCE_POINTS.sendMessage(online);
                        return;
                    }
                }
                // No partial fill is made: with ammo 95, a buy amount of 10 and a maximum of 100,
                // the purchase is refused.
                if (rangedTurret.getAmmo() + ammoBuyAmt > tMaxAmmo) {
                    KingdomsLang.TURRET_AMMO_MAX_AMMO.sendError(online);
                    return;
                }

                // The charge is ammoCost, but the ammo added is the event's amount, which a
                // listener may change.
                TurretAmmoFillEvent fillEvent = new TurretAmmoFillEvent(turret, ammoBuyAmt, ammoCost, TurretAmmoFillEvent.FillType.NORMAL_PURCHASE, player);
                Bukkit.getPluginManager().callEvent(fillEvent);

                if (fillEvent.isCancelled()) return;

                if (!ignore) {
                    kingdom.addResourcePoints(-ammoCost);
                }

                rangedTurret.addAmmo(fillEvent.getAmount());
                open(context);
                KingdomsLang.TURRET_AMMO_PURCHASED.sendMessage(online);
                context.closeForOthers();
            };
            Runnable ammoPurchaseBulk = () -> {
                // Recomputed on click from the current ammo, with the same default as the displayed
                // price.
                int cost = (int) MathUtils.eval(fillCost, kingdom, "neededAmmo", (tMaxAmmo - rangedTurret.getAmmo()));
                // The bulk amount is whatever is missing at click time, so it can differ from the
                // amount the GUI showed.
                int amt = tMaxAmmo - rangedTurret.getAmmo();

                if (!ignore) {
                    if (kingdom.getResourcePoints() < cost) {
                        KingdomsLang.TURRET_AMMO_NOT_ENOUGH_RESOURCE_POINTS.sendMessage(online);
                        return;
                    }
                }
                TurretAmmoFillEvent fillEvent = new TurretAmmoFillEvent(turret, amt, cost, TurretAmmoFillEvent.FillType.BULK_PURCHASE, player);
                Bukkit.getPluginManager().callEvent(fillEvent);

                if (fillEvent.isCancelled()) return;

                if (!ignore) {
                    kingdom.addResourcePoints(-cost);
                }
                rangedTurret.addAmmo(fillEvent.getAmount());
                open(context);
                KingdomsLang.TURRET_AMMO_PURCHASED.sendMessage(online);
                context.closeForOthers();
            };
            gui.option("ammo")
                    .setEdits(
                            "ammo-buy-amount", ammoBuyAmt,
                            "cost", ammoCost,
                            "fill-cost", actualFillCost
                    )
                    .on(ClickType.LEFT, ammoPurchase)
                    .on(ClickType.SHIFT_LEFT, (actualFillCost <= 0) ? ammoPurchase : ammoPurchaseBulk)
                    .done();
        }
        // The GUI is finalized only after all its options have been registered.
        context.finalizeGUI(gui);
        return gui;
    }

    public boolean isFriends() {
        return friends;
    }

    public boolean isEnemies() {
        return enemies;
    }

    @Override
    public Turret build(KingdomItemBuilder<Turret, TurretStyle, TurretType> builder) {
        // Only the builder's style and location are used.
        return new Turret(builder.getStyle(), builder.getLocation());
    }
}
