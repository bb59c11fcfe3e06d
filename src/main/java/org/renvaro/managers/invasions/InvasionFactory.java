/*
 * Builds, gates and launches invasions through stateless static helpers. standardInvasion picks a
 * Plunder or a plain Invasion from config and passes it to prepareInvasion. prepareInvasion fires
 * a cancellable pre-event, records the invasion on the player and the affected lands, then either
 * runs an asynchronous countdown or invades at once. invade grounds the attacker, spawns the
 * champion, starts the invasion and fires the invade event. The other helpers compute costs,
 * affected chunks under powercell cover, adjoining and nation-capital protection, and claim
 * limits.
 */
package org.renvaro.managers.invasions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.commands.CommandContext;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.KingdomsConfig.Chat;
import org.renvaro.config.KingdomsConfig.Invasions;
import org.renvaro.config.implementation.YamlConfigAccessor;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.Pair;
import org.renvaro.events.invasion.KingdomInvadeEvent;
import org.renvaro.events.invasion.KingdomPreInvadeEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.PlayerUtils;

public final class InvasionFactory {

  /**
   * The player's current location is passed to the invasion, and invade later spawns the champion
   * at the invasion's start location. Callers get the pre-event back so they can check
   * isCancelled.
   */
  public static @NonNull KingdomPreInvadeEvent standardInvasion(Land land, Set<SimpleChunkLocation> lands, Player player, boolean ransack) {
    KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
    Invasion invasion;
    if (Invasions.PLUNDER_ENABLED.getManager().getBoolean()) {
      invasion = new Plunder(kp, land, lands, player.getLocation(), ransack);
    } else {
      invasion = new Invasion(kp, land, lands, player.getLocation(), ransack);
    }
    return prepareInvasion(invasion);
  }

  public static KingdomPreInvadeEvent prepareInvasion(Invasion invasion) {
    KingdomPreInvadeEvent preEvent = new KingdomPreInvadeEvent(invasion);
    Bukkit.getPluginManager().callEvent(preEvent);
    // A cancelled pre-event returns before any state is written, so there is nothing to undo.
    if (preEvent.isCancelled()) return preEvent;

    Player player = invasion.getInvaderPlayer();
    KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
    // The invasion is recorded on the player's metadata, the KingdomPlayer and every affected land
    // before the countdown starts.
    player.setMetadata("INVASION", new FixedMetadataValue(Kingdoms.get(), invasion));
    kp.setInvasion(invasion);
    invasion.getAffectedLands()
        .stream()
        .map(SimpleChunkLocation::getLand)
        .forEach(l -> l.addInvasion(invasion));

    // Zero or a negative value skips the countdown and invades within this same call.
    int seconds = Invasions.COUNTDOWN_SECONDS.getManager().getInt();
    if (seconds > 0) {
      // The task starts immediately and repeats every 20 ticks, so the first message shows the
      // full count.
      BukkitTask task = new BukkitRunnable() {
        private YamlConfigAccessor countdownSound = Invasions.COUNTDOWN_SOUND.getManager().getSection();
        private int secondsLeft = seconds;

        @Override
        public void run() {
          // Stops the timer without launching the invasion when the invader logs out.
          if (!player.isOnline()) {
            cancel();
            return;
          }
          KingdomsLang.COMMAND_INVADE_COUNTDOWN_ATTACKER.sendMessage(player, "sec", secondsLeft);

          if (countdownSound != null) {
            // The section is keyed by second counts. The key that getClosestLevelSection picks for
            // secondsLeft selects the sound name.
            int closest = KingdomsConfig.getClosestLevelSection(countdownSound, secondsLeft);
            XSound.play(player.getLocation(), countdownSound.getString(Integer.toString(closest)));
          }

          // This setting is read on every tick, so a config change takes effect mid-countdown.
          boolean notifyDefender = Invasions.COUNTDOWN_SHOW_TO_DEFENDER.getManager().getBoolean();
          if (notifyDefender) {
            for (Player defender : invasion.getDefender().getOnlineMembers()) {
              KingdomsLang.COMMAND_INVADE_COUNTDOWN_DEFNEDER.sendMessage(defender, "invader", player.getName(), "sec", secondsLeft);
            }
          }

          // The decrement comes after the comparison. With seconds = 3 the messages show 3, 2, 1,
          // 0, and the invasion launches on the fourth run, when 0 passes the test.
          if (secondsLeft-- <= 0) {
            cancel();
            notifyMembers(invasion);
            // invade changes game modes, spawns entities and fires events, so it is handed back to
            // the main thread from this asynchronous task.
            Bukkit.getScheduler().runTask(Kingdoms.get(), () -> invade(invasion));
          }
        }
      }.runTaskTimerAsynchronously(Kingdoms.get(), 0, 20L);
      // Stored on the invasion so the invasion holds a handle to its pending countdown.
      invasion.setPreparationTask(task);
    } else {
      notifyMembers(invasion);
      invade(invasion);
    }
    return preEvent;
  }

  public static void notifyMembers(Invasion invasion) {
    Kingdom receiver = invasion.getDefender();
    Group nation = receiver.getNation();
    MessageBuilder ctx = invasion.getMessageContext();

    // Without a nation, only the defender's own members are told. With a nation, defender members
    // get the defender message and other nation members get the nation variant.
    if (nation == null) {
      for (Player member : receiver.getOnlineMembers()) {
        KingdomsLang.COMMAND_INVADE_ANNOUNCEMENT_DEFENDER.sendMessage(member, ctx);
      }
    } else {
      for (Player member : nation.getOnlineMembers()) {
        if (receiver.isMember(member)) KingdomsLang.COMMAND_INVADE_ANNOUNCEMENT_DEFENDER.sendMessage(member, ctx);
        else KingdomsLang.COMMAND_INVADE_ANNOUNCEMENT_NATION.sendMessage(member, ctx);
      }
    }
  }

  /**
   * Runs on the main thread, either directly from prepareInvasion or scheduled by the countdown.
   */
  public static KingdomInvadeEvent invade(Invasion invasion) {
    KingdomPlayer invader = invasion.getInvader();
    Player player = invasion.getInvaderPlayer();

    // Admins keep flight and their game mode. Everyone else loses flight and is moved to survival
    // when PlayerUtils reports an invulnerable game mode.
    if (!invader.isAdmin()) {
      if (player.getAllowFlight()) {
        player.setFlying(false);
        player.setAllowFlight(false);
      }
      if (PlayerUtils.invulnerableGameMode(player)) player.setGameMode(GameMode.SURVIVAL);
    }

    ServiceHandler.announce(Chat.DISCORDSRV_ANNOUNCEMENTS_INVASION_START, invasion::getMessageContext);
    // Stamps the invading kingdom's last invasion time in epoch milliseconds.
    invader.getKingdom().setLastInvasion(System.currentTimeMillis());

    // Spawn the champion unless it's a plunder that doesn't keep the champion
    if (!(invasion instanceof Plunder) || Invasions.PLUNDER_KEEP_CHAMPION.getManager().getBoolean())
      invasion.spawnChampion(invasion.getStartLocation());
    invasion.start();

    // Fired after start(), so listeners receive an invasion that has already started.
    KingdomInvadeEvent event = new KingdomInvadeEvent(invasion);
    Bukkit.getPluginManager().callEvent(event);
    return event;
  }

  /**
   * Tells the invader which of the nation's kingdoms have a nexus and are in capital-protection
   * cooldown. Kingdoms without a nexus are skipped, and nothing is sent when the list is empty.
   */
  private static void notifyNationCapitalCooldown(Nation target, Player player) {
    List<Kingdom> cooldown = new ArrayList<>();
    for (Kingdom kingdom : target.getKingdoms()) {
      SimpleLocation nexus = kingdom.getNexus();
      if (nexus != null && Invasion.getCapitalProtection().isInCooldown(kingdom.getId())) cooldown.add(kingdom);
    }
    if (cooldown.isEmpty()) return;
    // Names are joined with color codes: kingdoms A and B give "&eA&7, &eB" once the prefix is
    // added.
    String kingdomList = cooldown.stream().map(Kingdom::getName).collect(Collectors.joining("&7, &e"));
    KingdomsLang.COMMAND_INVADE_NATION_CAPITAL.sendMessage(player, "kingdoms", "&e" + kingdomList);
  }

  /**
   * True when the land is ringed by enough of its own kingdom's claims within the configured
   * radius. A powercell on the land, or a radius of zero or less, turns the protection off.
   */
  public static boolean coversAdjoiningProtection(Land land) {
    if (hasStructureType(land, StructureRegistry.getType("powercell"))) return false;

    int range = Invasions.ADJOINING_PROTECTION_RADIUS.getManager().getInt();
    if (range <= 0) return false;

    // Requires a claimed land; an unclaimed one throws here.
    Kingdom kingdom = Objects.requireNonNull(land.getKingdom());
    int protectionFree = Invasions.ADJOINING_PROTECTION_MARGINAL_ERROR_LIMIT.getManager().getInt();
    for (SimpleChunkLocation chunk : land.getLocation().getChunksAround(range)) {
      // protectionFree is how many unclaimed chunks are tolerated. With a limit of 2, the first
      // unclaimed chunk tests 2 and the second tests 1. The third tests 0 and returns false. A
      // negative limit fails on the first unclaimed chunk.
      if (!kingdom.isClaimed(chunk) && protectionFree-- <= 0) return false;
    }

    return true;
  }

  private static boolean hasStructureType(Land land, StructureType type) {
    // A null or unclaimed land counts as having no structure of the type.
    return land != null && land.isClaimed() && land.getStructure((k) -> k.getStyle().getType() == type) != null;
  }

  /**
   * True only when the attacked land is within the configured radius of the nation's nexus. A
   * negative radius disables the check. A radius of zero only lists cooldowns when mine is the
   * nation's capital. A missing nexus also yields false.
   */
  public static boolean nationCapitalRadiusProtection(Nation nation, Kingdom mine, Player invader, Land attackedLand) {
    double radius = Invasions.NATIONS_CAPITAL_PROTECTION_RADIUS.getManager().getDouble();
    if (radius < 0) return false;
    if (radius == 0) {
      if (nation.getCapitalId().equals(mine.getId())) notifyNationCapitalCooldown(nation, invader);
      return false;
    }

    SimpleLocation nexusLoc = nation.getNexus();
    if (nexusLoc != null) {
      SimpleChunkLocation nexus = nexusLoc.toSimpleChunkLocation();
      double distance = attackedLand.getLocation().distance(nexus);
      if (distance <= radius) {
        KingdomsLang.COMMAND_INVADE_NATION_CAPITAL.sendMessage(invader);
        notifyNationCapitalCooldown(nation, invader);
        return true;
      }
    }
    return false;
  }

  /**
   * Both costs are config formulas evaluated with the player and a ransack variable. The long cast
   * truncates resource points, so 12.9 becomes 12.
   */
  public static Pair<Long, Double> getInvasionCosts(Player player, boolean ransack) {
    String _rp = Invasions.COSTS_RESOURCE_POINTS.getManager().getString();
    long resourcePoints = (long) MathUtils.eval(_rp, player, "ransack", ransack);
    String _money = Invasions.COSTS_MONEY.getManager().getString();
    double money = MathUtils.eval(_money, player, "ransack", ransack);
    return Pair.of(resourcePoints, money);
  }

  /**
   * Returns the claimed chunks an invasion of land covers, plus a map from each chunk a powercell
   * shields to that powercell.
   */
  public static Pair<Set<SimpleChunkLocation>, Map<SimpleChunkLocation, Structure>> getAffectedLands(Land land) {
    Set<SimpleChunkLocation> affected = new HashSet<>(), powercellProtected = new HashSet<>();
    Map<SimpleChunkLocation, Structure> powercellsProtecting = new HashMap<>();
    SimpleChunkLocation[] affectedLands;
    int range = Invasions.MULTI_CHUNK_INVASION_RADIUS.getManager().getInt();
    // A radius of 1 or less limits the invasion to the land's own chunk.
    if (range <= 1) affectedLands = new SimpleChunkLocation[] { land.getLocation() };
    else affectedLands = land.getLocation().getChunksAround(range, true);

    StructureType powercell = StructureRegistry.getType("powercell");
    Kingdom kingdom = land.getKingdom();

    check_affected:
    for (SimpleChunkLocation loc : affectedLands) {
      // Chunks the attacked kingdom has not claimed are dropped and appear in neither result.
      if (!kingdom.isClaimed(loc)) continue;

      Land affLand = null;

      // A chunk holding a powercell itself is never shielded. Other chunks scan their claimed
      // neighbours within 2 chunks for one.
      if (!hasStructureType(loc.getLand(), powercell)) {
        for (SimpleChunkLocation neighbour : loc.getChunksAround(2)) {
          // powercellProtected caches neighbours already found to lack a powercell, so each is
          // looked up at most once across all affected chunks.
          if (powercellProtected.contains(neighbour) || !kingdom.isClaimed(neighbour)) continue;

          affLand = Land.getLand(neighbour);
          Structure powercellStruct = affLand.getStructure((k) -> k.getStyle().getType() == powercell);

          if (powercellStruct == null) powercellProtected.add(neighbour);
          else {
            double dis = loc.distanceIgnoreWorld(powercellStruct.getLocation().toSimpleChunkLocation());
            // A powercell's level is its reach in chunks. A level 2 powercell shields a chunk 1.5
            // away but not one 3 away.
            if (dis <= powercellStruct.getLevel()) {
              powercellsProtecting.put(loc, powercellStruct);
              // The first shielding powercell found ends the scan and keeps the chunk out of
              // affected.
              continue check_affected;
            }
          }
        }
      }

      affected.add(loc);
    }

    return Pair.of(affected, powercellsProtecting);
  }

  /**
   * Checks that n more claims fit both the kingdom's limit for this world and the player's rank
   * limit. The first failure sends its error through context and returns false.
   */
  public static boolean handleMaxClaims(World world, CommandContext context, KingdomPlayer player, Kingdom kingdom, int n) {
    int kingdomMaxClaims = kingdom.getMaxClaims(world.getName());
    if (kingdom.getLandLocations().size() + n > kingdomMaxClaims) {
      context.sendError(KingdomsLang.COMMAND_CLAIM_MAX_CLAIMS, "limit", kingdomMaxClaims);
      return false;
    }

    int playerMaxClaims = player.getRank().getMaxClaims();
    // A negative rank limit means unlimited, and zero selects the no-claims message. With a limit
    // of 5, 4 claims and n = 2, the total of 6 exceeds 5, so the check fails.
    if (playerMaxClaims >= 0 && player.getClaims().size() + n > playerMaxClaims) {
      context.sendError(
              playerMaxClaims == 0 ? KingdomsLang.COMMAND_CLAIM_NO_CLAIMS_PLAYER : KingdomsLang.COMMAND_CLAIM_MAX_CLAIMS_PLAYER,
              "limit", playerMaxClaims
      );
      return false;
    }

    return true;
  }
}
