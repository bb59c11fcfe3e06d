/*
 * Applies turret effects through Bukkit event handlers. Projectiles carrying TURRET_ORIGIN
 * metadata have their damage replaced by the turret's own damage. Pressure-plate mines trigger
 * when stepped on. Deaths of entities recently hit by a turret get custom experience drops or
 * death messages. The DAMAGED cache ties these handlers together: the mine handler writes entries
 * by entity ID, a non-turret hit clears them, and the death handlers read them back until they
 * expire 30 seconds after writing. Loading the class reads the update interval from config and
 * starts one repeating TurretUpdateTask.
 */
package org.renvaro.managers.turrets;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.objects.MineTurret;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import com.github.benmanes.caffeine.cache.Cache;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.locale.provider.MessageProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.cache.CacheHandler;
import org.renvaro.utils.internal.integer.IntHashMap;

public final class TurretFactory implements Listener {

    /**
     * Contains activation events that have damaged a certain entity, <p>
     * mapped by the entity ID.
     */
    public static final Cache<Integer, TurretActivateEvent> DAMAGED = CacheHandler.newBuilder().expireAfterWrite(30, TimeUnit.SECONDS).build();

    /**
     * The target location to debug turret calculations.
     */
    public static SimpleLocation debugTarget;

    /**
     * Contains chunks with turrets on them.
     */
    protected static final Map<SimpleChunkLocation, Land> TURRET_LANDS = new ConcurrentHashMap<>(100);
    /**
     * Maps a player's entity ID to the pending task that removes that ID again. The key stays
     * present from the teleport until the task runs or is replaced.
     */
    protected static final IntHashMap<BukkitTask> INVULNERABLE = new IntHashMap<>();
    /**
     * Interval in ticks between TurretUpdateTask runs. It is read once when the class is loaded.
     */
    private static final long TURRET_UPDATE_TICKS;
    private static boolean disabled = false;

    static {
        // A negative value aborts static initialization. Per Java rules this surfaces as
        // ExceptionInInitializerError on first use of the class. Zero passes the check.
        if ((TURRET_UPDATE_TICKS = KingdomsConfig.Turrets.UPDATE_TICKS.getManager().getLong()) < 0)
            throw new IllegalArgumentException("Invalid turret update ticks: " + TURRET_UPDATE_TICKS);

        // The first run comes after 600 ticks (30 seconds at 20 ticks per second), then every
        // TURRET_UPDATE_TICKS. Because this sits in the static block, it is scheduled once per
        // class load.
        new TurretUpdateTask().runTaskTimer(Kingdoms.get(), 600, TURRET_UPDATE_TICKS);
    }

    ///// PUBLIC API /////

    public static boolean isDisabled() {
        return disabled;
    }

    public static void setDisabled(boolean disabled) {
        TurretFactory.disabled = disabled;
    }

    /**
     * Gets a map all of chunks that have land objects with turrets on them.
     *
     * @return chunk x,y of chunks with turrets mapped to land objects.
     */
    public static Map<SimpleChunkLocation, Land> getTurretLands() {
        // Returns the live concurrent map itself, so changes made by callers alter the shared
        // state.
        return TURRET_LANDS;
    }


    ///// PUBLIC API END /////

    @EventHandler
    public final void onProjectileHit(ProjectileHitEvent event) {
        Entity e = event.getEntity();
        // Only block hits remove a turret projectile here. Entity hits are left to onTurretDamage.
        if (event.getHitBlock() != null && e.hasMetadata("TURRET_ORIGIN")) e.remove();
    }

    /**
     * LOW priority runs before normal-priority handlers, so they see the turret's damage value.
     * Events already cancelled are skipped.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public final void onTurretDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof LivingEntity)) return;
        LivingEntity victim = (LivingEntity) event.getEntity();

        Entity damager = event.getDamager();
        List<MetadataValue> metadataValue = damager.getMetadata("TURRET_ORIGIN");
        // A hit from a non-turret damager forgets any turret activation recorded for the victim. A
        // later death is then not credited to a turret.
        if (metadataValue.isEmpty()) {
            DAMAGED.invalidate(victim.getEntityId());
            return;
        }

        // Assumes the first TURRET_ORIGIN value is a Turret and the first TURRET_KINGDOM value,
        // read below, is a Kingdom.
        Turret turret = (Turret) metadataValue.get(0).value();
        Land land = turret.getLand();
        if (land == null) return;
        Kingdom kingdom = (Kingdom) damager.getMetadata("TURRET_KINGDOM").get(0).value();

        // Prevent turrets from accidentally hitting mobs around them if they are not aiming at one particular mob.
        if (turret.getLastActivation() != null &&
                turret.getLastActivation().getTarget() != victim) {

            // A player's kingdom comes from membership; a mob's comes from the land it stands on.
            // If that kingdom grants the turret's kingdom TURRET_CEASEFIRE, the friendly list
            // applies, otherwise the others list. Example: a COW on ceasefire land with COW in the
            // friendly list is spared.
            boolean ceasefire = false;
            Kingdom victimKingdom;
            if (victim instanceof Player) {
                KingdomPlayer victimPlayer = KingdomPlayer.getKingdomPlayer(victim.getUniqueId());
                victimKingdom = victimPlayer.getKingdom();
            } else {
                Land victimLand = Land.getLand(victim.getLocation());
                victimKingdom = victimLand == null ? null : victimLand.getKingdom();
            }

            if (victimKingdom != null &&
                    victimKingdom.hasAttribute(kingdom, StandardRelationAttribute.TURRET_CEASEFIRE)) {
                ceasefire = true;
            }

            List<String> disallowed = (ceasefire ? KingdomsConfig.Turrets.DISALLOW_ACCIDENTAL_MOB_DAMAGE_FRIENDLY : KingdomsConfig.Turrets.DISALLOW_ACCIDENTAL_MOB_DAMAGE_OTHERS).getManager().getStringList();
            // Entries are compared to EntityType enum names. Cancelling here also skips activation
            // and the damage override.
            if (disallowed.contains(victim.getType().name())) {
                event.setCancelled(true);
                return;
            }
        }

        turret.activate(victim, kingdom);

        // Replaces the projectile's own damage with the turret's damage for the owning kingdom.
        event.setDamage(turret.getDamage(kingdom));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onTeleport(PlayerTeleportEvent event) {
        int timeInSeconds = KingdomsConfig.Turrets.TELEPORTATION_INVULNERABILITY.getManager().getInt();
        // The config value is in seconds. Zero or less turns teleport tracking off.
        if (timeInSeconds <= 0) return;

        int id = event.getPlayer().getEntityId();
        // put returns the task from an earlier teleport of the same player. Cancelling it stops
        // the old timer from deleting the new entry early. Example: with 5 seconds, teleports at
        // t=0 and t=3 clear the entry at t=8, not t=5.
        BukkitTask task = INVULNERABLE.put(id, new TurretTeleportTask(this, id).runTaskLater(Kingdoms.get(), timeInSeconds * 20L));
        if (task != null) task.cancel();
    }

    @EventHandler
    public final void onTurretDropEXP(EntityDeathEvent e) {
        if (e.getEntityType() == EntityType.PLAYER) return;
        // Only non-player deaths that would drop no experience are changed.
        if (e.getDroppedExp() != 0) return;

        Entity entity = e.getEntity();
        TurretActivateEvent damage = DAMAGED.getIfPresent(entity.getEntityId());
        if (damage == null) return;

        // The style's dropped-exp section maps entity type names to math expressions. Each is
        // evaluated with the kingdom as context and truncated to int, so 4.9 becomes 4.
        ConfigAccessor sect = damage.getTurret().getStyle().getOption("dropped-exp").getSection();
        if (sect == null) return;
        String mathExpr = sect.getString(entity.getType().name());
        if (mathExpr == null) return;

        e.setDroppedExp((int) MathUtils.eval(mathExpr, damage.getKingdom()));
    }

    @EventHandler
    public final void onTurretDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Deaths are customized only while a cache entry for the player still exists.
        TurretActivateEvent dmgEvent = DAMAGED.getIfPresent(player.getEntityId());
        if (dmgEvent == null) return;

        Turret turret = dmgEvent.getTurret();
        String chosen = turret.chooseDeathMessage();
        // Null keeps the vanilla death message.
        if (chosen == null) return;

        // Replace the default death message.
        event.setDeathMessage(null);

        // Placeholders come from the turret's edits for the owning kingdom, with the dead player
        // as context and the kingdom as the other party.
        MessageBuilder msg = turret.getEdits(dmgEvent.getKingdom()).withContext(player).other(dmgEvent.getKingdom());
        MessageProvider provider = MessageCompiler.compile(chosen).getSimpleProvider();

        // Each online player and the console get the message separately, replacing the cleared
        // broadcast.
        Bukkit.getOnlinePlayers().forEach(p -> provider.send(p, msg));
        provider.send(Bukkit.getConsoleSender(), msg);
    }

    /**
     * MONITOR without ignoreCancelled, so mines trigger even when another plugin cancelled the
     * interaction.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public final void onMineStep(PlayerInteractEvent event) {
        // PHYSICAL is the action Bukkit reports for stepping on blocks such as pressure plates.
        if (event.getAction() != Action.PHYSICAL) return;

        Block block = event.getClickedBlock();
        // Any material whose name ends in _PLATE counts as a mine trigger.
        if (!block.getType().name().endsWith("_PLATE")) return;
        Player player = event.getPlayer();
        // Players flagged invulnerable, or in a game mode PlayerUtils treats as invulnerable,
        // never trigger mines.
        if (player.isInvulnerable() || PlayerUtils.invulnerableGameMode(player)) return;

        Land land = Land.getLand(block);
        if (land == null) return;
        Regulator regulator = land.getStructure(Regulator.class);
        if (regulator != null && regulator.hasRule(Regulator.Rule.DISABLE_TURRETS)) return;

        Turret t = land.getTurrets().get(SimpleLocation.of(block));
        if (t == null) return;
        // Relies on any turret registered at a plate's location being a MineTurret.
        MineTurret turret = (MineTurret) t;

        // Ignore mines that were activated within the last 10 seconds.
        if (turret.getLastActivation() != null &&
                turret.getLastActivation().getTime() > Duration.ofMillis(System.currentTimeMillis()).minusSeconds(10L).toMillis()
        ) return;


        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        Kingdom kingdom = land.getKingdom();

        // Players whose kingdom has ceasefire with the land's kingdom pass over mines safely.
        if (StandardRelationAttribute.TURRET_CEASEFIRE.hasAttribute(kp.getKingdom(), kingdom)) return;

        TurretActivateEvent activateEvent = new TurretActivateEvent(player, turret, kingdom, land, block.getLocation(), null);

        Bukkit.getPluginManager().callEvent(activateEvent);
        // The activation is recorded even when a listener cancels it. A cancelled trigger still
        // starts the 10-second cooldown above.
        turret.setLastActivation(activateEvent);

        if (activateEvent.isCancelled()) return;
        // Passes a chime record at the plate and a callback that performs the detonation.
        turret.beepBeep(
                new XSound.Record(XSound.BLOCK_NOTE_BLOCK_CHIME, null, block.getLocation(), 5, 2, true),
                () -> {
                    // The cache entry is written before activating, so a death caused by the blast
                    // finds it and gets the turret death message.
                    DAMAGED.put(player.getEntityId(), activateEvent);
                    turret.getStyle().getType().activate(activateEvent);
                    turret.playSound("activate");
                    // Each detonation costs one durability. At zero or below the mine is removed
                    // without dropping its item, with the activation recorded as the cause.
                    turret.setDurability(turret.getDurability() - 1);

                    KingdomItemRemoveContext context = new KingdomItemRemoveContext();
                    context.setDropsItem(false);
                    context.setCause(activateEvent);
                    if (turret.getDurability() <= 0) turret.remove(context);
                });
    }
}
