package org.renvaro.constants;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.InviteCode;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.ranks.PlayerRankChangeContext;
import org.renvaro.events.general.ranks.RankIdentifier;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.main.Kingdoms;
import org.renvaro.services.ServiceVault;
import standin.StandInServer;
import standin.plugins.OtherPlugins;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The model rules that the jobs rest on (issue 8), called on the plug-in running in this JVM.
 */
class ModelRulesTest {
    /**
     * Shared by all tests; it is started in start and shut down in stop.
     */
    private static StandInServer server;
    /**
     * Holds events in firing order. It is static because Recorder instances reach it without a
     * reference to the test.
     */
    private static final List<Event> events = new ArrayList<>();
    /**
     * Any claim whose locations include this chunk is cancelled by Recorder, so a test can observe
     * a refused claim.
     */
    private static final SimpleChunkLocation REFUSED = new SimpleChunkLocation("world", 7, 7);

    public static class Recorder implements Listener {
        @EventHandler
        public void onClaim(ClaimLandEvent event) {
            events.add(event);
            // The event is recorded before it is cancelled, so refused claims still appear in the
            // list.
            if (event.getLandLocations().contains(REFUSED)) event.setCancelled(true);
        }

        @EventHandler
        public void onUnclaim(UnclaimLandEvent event) {
            events.add(event);
        }
    }

    @BeforeAll
    static void start(@TempDir Path folder) throws Exception {
        // The update check is off: its class keeps the first plug-in started in this JVM.
        Path config = Kingdoms.get() == null ? folder.resolve("plugins/Kingdoms/config.yml") : KingdomsConfig.MAIN.getFile().toPath();
        Files.createDirectories(config.getParent());
        Files.writeString(config, Files.readString(Path.of("src/main/resources/config.yml")).replace("check: true", "check: false"));
        server = StandInServer.start(folder);
        OtherPlugins.start(server);
        server.enablePlugin(server.loadPlugin(Kingdoms.class.getClassLoader()));
        // Registering needs the enabled plug-in instance, so it comes after enablePlugin.
        Bukkit.getPluginManager().registerEvents(new Recorder(), Kingdoms.get());
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    private static Kingdom kingdom(String name) {
        // A random id keeps kingdoms apart, because the tests share one running server.
        return new Kingdom(UUID.randomUUID(), name);
    }

    @Test
    void claimingAndUnclaimingFireEventsAndKeepLandsToOneKingdom() {
        Kingdom a = kingdom("Claimers"), b = kingdom("Others");
        SimpleChunkLocation here = new SimpleChunkLocation("world", 5, 5);
        events.clear();
        a.claim(here, a.getKing(), ClaimLandEvent.Reason.CLAIMED);
        assertEquals(Set.of(here), a.getLandLocations());
        assertEquals(Set.of(here), a.getKing().getClaims());
        // Both calls from b throw, because the chunk belongs to a, yet each still fires its event,
        // as the expected list below shows.
        assertThrows(IllegalArgumentException.class, () -> b.claim(here, b.getKing(), ClaimLandEvent.Reason.CLAIMED));
        assertThrows(IllegalArgumentException.class, () -> b.unclaim(Set.of(here), null, UnclaimLandEvent.Reason.UNCLAIMED, true));

        // claim returns the event it fired; Recorder cancels it, and the chunk stays unclaimed.
        assertTrue(a.claim(REFUSED, a.getKing(), ClaimLandEvent.Reason.CLAIMED).isCancelled());
        assertFalse(a.isClaimed(REFUSED));

        a.unclaim(Set.of(here), a.getKing(), UnclaimLandEvent.Reason.UNCLAIMED, true);
        assertTrue(a.getLandLocations().isEmpty() && a.getKing().getClaims().isEmpty());
        // In call order: a's claim, b's rejected claim, b's rejected unclaim, the refused claim,
        // and a's unclaim.
        assertEquals(List.of(ClaimLandEvent.class, ClaimLandEvent.class, UnclaimLandEvent.class, ClaimLandEvent.class, UnclaimLandEvent.class),
                events.stream().map(Object::getClass).toList());
    }

    @Test
    void theClaimLimitGrowsWithTheUpgrade() {
        Kingdom a = kingdom("Growing");
        // The default limit is 10, and MAX_CLAIMS at level 2 gives 20.
        assertEquals(10, a.getMaxClaims());
        a.setUpgradeLevel(MiscUpgrade.MAX_CLAIMS, 2);
        assertEquals(20, a.getMaxClaims());
    }

    @Test
    void onlyAHigherRankPromotes() {
        Kingdom a = kingdom("Ranked");
        KingdomPlayer king = a.getKing(), knight = KingdomPlayer.getKingdomPlayer(UUID.randomUUID()), member = KingdomPlayer.getKingdomPlayer(UUID.randomUUID());
        knight.joinKingdom(a);
        member.joinKingdom(a);
        knight.unsafeSetRank("knight");
        // This checks the rank ladder the promotion rules depend on: index 0 is the king, and duke
        // ranks above knight.
        assertTrue(a.getRanks().get(0).isKing() && a.getRanks().get("duke").isHigherThan(a.getRanks().get("knight")));

        // Promoting a member makes them a knight, so a knight promoting is refused; the king's
        // promotion goes through and leaves the node at knight.
        assertTrue(member.changeRank(new PlayerRankChangeContext(a, RankIdentifier.promote()).byPlayer(knight)).isCancelled(), "a knight cannot make a knight");
        assertFalse(member.changeRank(new PlayerRankChangeContext(a, RankIdentifier.promote()).byPlayer(king)).isCancelled());
        assertEquals("knight", member.getRankNode());
    }

    @Test
    void relationAttributesFollowTheRelationAndTheNationsOwnSet() {
        Kingdom a = kingdom("Allies"), b = kingdom("Friends"), c = kingdom("Strangers");
        // Only a's map holds the relation; b's map has no entry for a.
        a.getRelations().put(b.getId(), KingdomRelation.ALLY);
        // hasAttribute(x, y) reads y's relation toward x. a names b as an ally, so (b, a) holds,
        // while (a, b) falls back to neutral, which carries no ceasefire.
        assertTrue(StandardRelationAttribute.CEASEFIRE.hasAttribute(b, a), "allies hold a ceasefire");
        assertFalse(StandardRelationAttribute.CEASEFIRE.hasAttribute(a, b), "b has no relation with a: neutral");
        assertFalse(StandardRelationAttribute.CEASEFIRE.hasAttribute(c, a));
        assertTrue(StandardRelationAttribute.INVADE.hasAttribute(a, a), "a kingdom has every attribute with itself");

        Nation nation = new Nation(a, "Union");
        // c joins a's nation by id alone; the NATION relation between them comes without any entry
        // in a's relation map.
        c.setNation(nation.getId());
        assertEquals(KingdomRelation.NATION, a.getRelationWith(c));
        assertTrue(StandardRelationAttribute.CEASEFIRE.hasAttribute(c, a));
        // Removing CEASEFIRE from the nation's own attribute set for NATION turns it off between
        // members.
        nation.getAttributes().get(KingdomRelation.NATION).remove(StandardRelationAttribute.CEASEFIRE);
        assertFalse(StandardRelationAttribute.CEASEFIRE.hasAttribute(c, a), "the nation's attributes rule inside it");
    }

    @Test
    void aShieldCountsDownAndIsExtendedWhileActive() {
        Kingdom a = kingdom("Shielded");
        assertEquals(0, a.getShieldTimeLeft());
        a.activateShield(60_000);
        // The range allows for time passing between activating the shield and reading it.
        assertTrue(a.hasShield() && a.getShieldTimeLeft() > 55_000 && a.getShieldTimeLeft() <= 60_000);
        a.activateShield(60_000);
        // A second activation while a shield is active adds to the remaining time rather than
        // resetting it: about 120_000 ms is left.
        assertTrue(a.getShieldTimeLeft() > 115_000);
        a.deactivateShield();
        assertFalse(a.hasShield());
    }

    @Test
    void anInviteCodeExpiresByTimeOrUses() {
        long now = System.currentTimeMillis();
        UUID by = UUID.randomUUID();
        // An expiration in the past expires the code. With expiration 0 and use limit 0 the next
        // code stays open, so 0 means no limit for both. One recorded use against a limit of 1
        // expires the third code.
        assertTrue(new InviteCode("old", now - 10, now - 1, by, Set.of(), 0).hasExpired());
        assertFalse(new InviteCode("open", now, 0, by, Set.of(), 0).hasExpired());
        assertTrue(new InviteCode("used", now, 0, by, Set.of(UUID.randomUUID()), 1).hasExpired());
        // A zero duration stores expiration 0, which never expires.
        InviteCode forever = kingdom("Inviting").generateInviteCode(Duration.ZERO, by, 0);
        assertEquals(0, forever.getExpiration());
        assertFalse(forever.hasExpired());
    }

    @Test
    void taxesFollowTheConfiguredAndOwnEquations() {
        Kingdom a = kingdom("Taxed");
        // With the default config a kingdom pays 10, a pacifist kingdom 15 and a nation 20.
        assertEquals(10, a.calculateTax());
        a.setPacifist(true);
        assertEquals(15, a.calculateTax(), "pacifists pay the pacifism factor on top");
        Nation nation = new Nation(a, "Taxers");
        assertEquals(20, nation.calculateTax());
        // getTaxOrDefault returns the configured default while the nation has no working equation
        // of its own, including after a broken one.
        assertEquals("10", nation.getTaxOrDefault());

        a.addBank(500);
        nation.setTax("money / 10");
        // money is the taxed kingdom's bank: 500 / 10 = 50.
        assertEquals(50, nation.getTax(a));
        nation.setTax("money /");
        assertEquals(10, nation.getTax(a), "a broken equation falls back to the default");
        assertEquals("10", nation.getTaxOrDefault());

        // 2e9 puts the nation past its bank limit, so payTaxes returns 0.
        nation.addBank(2e9);
        assertEquals(0, nation.payTaxes(a).getValue(), "a nation past its bank limit takes no tax");
        OfflinePlayer payer = Bukkit.getOfflinePlayer(UUID.randomUUID());
        // The payer is given 100 so they could pay; the kingdom's own bank limit still stops the
        // tax.
        ServiceVault.deposit(payer, 100);
        a.addBank(2e9);
        assertEquals(0, a.payTaxes(payer).getValue(), "a kingdom past its bank limit takes no tax");
        // The bank is exactly what was added, so neither payTaxes call moved money into or out of
        // a.
        assertEquals(500 + 2e9, a.getBank());
    }
}
