/*
 * Tests pinning the helper classes' behaviour, with exact expected values so that a change in
 * parsing or precedence shows at once. Each test builds its input inline. The expected numbers
 * below are worked through from the expressions. Only the item-tag test needs a running server,
 * started in a temporary folder and shut down afterwards.
 */
package org.renvaro.utils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.cooldown.Cooldown;
import org.renvaro.utils.nbt.ItemNBT;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers;
import org.renvaro.utils.string.QuantumString;
import org.renvaro.utils.time.TimeUtils;
import standin.StandInServer;
import standin.plugins.OtherPlugins;

import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules that the jobs rest on: maths and conditions in config values, times, confirmations, names and item tags.
 */
class UtilsTest {
    /**
     * Compiles and evaluates in one step, resolving each variable name through the map's get,
     * which yields null for a name the map lacks.
     */
    private static double eval(String expression, Map<String, Object> variables) {
        return MathCompiler.compile(expression).eval(variables::get);
    }

    @Test
    void mathsFollowPrecedenceVariablesAndFunctions() {
        // Power binds tighter than multiplication: 4 ^ 2 = 16, 3 * 16 = 48, 2 + 48 - 0 = 50.
        assertEquals(50, eval("2 + 3 * 4 ^ 2 - 0", Map.of()));
        // Unary minus applies after the power, so this is -(2 ^ 2) = -4, not 4.
        assertEquals(-4, eval("-2 ^ 2", Map.of()));
        // With lvl = 4: (4 + 1) * 2 = 10, abs(-3) = 3, max(2, 3) = 3, total 13.
        assertEquals(13, eval("(lvl + 1) * 2 + max(2, abs(-3))", Map.of("lvl", 4)));
        // A name wrapped in percent signs reads the same variable: 4 * 2 + 2 = 10.
        assertEquals(10, eval("%lvl% * 2 + 2", Map.of("lvl", 4)));
        // An unclosed bracket fails in compile, before any evaluation.
        assertThrows(MathCompiler.CompilerException.class, () -> MathCompiler.compile("2 * (3 +"));
        // A name the map lacks makes the call throw IllegalArgumentException rather than yield a
        // number.
        assertThrows(IllegalArgumentException.class, () -> eval("missing + 1", Map.of()));
    }

    @Test
    void conditionsCombineComparisonsAndNames() {
        Map<String, Object> variables = Map.of("members", 3, "pacifist", false, "channel_id", "global");
        // 3 >= 3 is true and not false is true, so the whole is true.
        assertEquals(true, ConditionalCompiler.compile("members >= 3 and not pacifist").evaluate().eval(variables::get));
        // 3 > 3 is false and pacifist is false, so or gives false.
        assertEquals(false, ConditionalCompiler.compile("members > 3 or pacifist").evaluate().eval(variables::get));
        // The map has no key global, yet the test expects the bare word to equal the string value
        // global.
        assertEquals(true, ConditionalCompiler.compile("channel_id == global").evaluate().eval(variables::get));
    }

    @Test
    void timesAreReadInTheirUnits() {
        // A bare number is read as seconds: 90 s = 90,000 ms.
        assertEquals(90_000L, TimeUtils.parseTime("90"));
        // Units add up: 1 h = 3,600,000 ms plus 30 m = 1,800,000 ms.
        assertEquals(5_400_000L, TimeUtils.parseTime("1h30m"));
        // The second argument sets the unit of a bare number: 2 hours = 7,200,000 ms.
        assertEquals(2 * 3_600_000L, TimeUtils.parseTime("2", java.util.concurrent.TimeUnit.HOURS));
        // Text that is no time gives null rather than an exception.
        assertNull(TimeUtils.parseTime("soon"));
    }

    @Test
    void aConfirmationHoldsUntilItsCooldownEnds() throws InterruptedException {
        Cooldown<String> confirm = new Cooldown<>();
        assertFalse(confirm.add("Arthur", 50), "first: ask to confirm");
        assertTrue(confirm.add("Arthur", 50), "repeated in time: confirmed");
        // 80 ms outlasts the 50 ms cooldown with a margin; the second add must also run within 50
        // ms of the first, so the test depends on timing.
        Thread.sleep(80);
        assertFalse(confirm.isInCooldown("Arthur"));
        assertFalse(confirm.add("Arthur", 50), "too late: ask again");
    }

    @Test
    void namesMatchRegardlessOfCaseOnlyWhenAsked() {
        // With true, equality ignores case; with false, as below, case must match.
        assertEquals(new QuantumString("Avalon", true), new QuantumString("AVALON", true));
        assertNotEquals(new QuantumString("Avalon", false), new QuantumString("AVALON", false));
    }

    @Test
    void itemTagsAreWrittenAndReadBack(@TempDir Path folder) throws Exception {
        // The other plug-ins are started before this plug-in is enabled, and only then is ItemNBT
        // used; the finally block shuts the server down even when an assertion fails.
        StandInServer server = StandInServer.start(folder);
        OtherPlugins.start(server);
        server.enablePlugin(server.loadPlugin(Kingdoms.class.getClassLoader()));
        try {
            ItemStack item = new ItemStack(Material.BEACON);
            NBTWrappers.NBTTagCompound kingdoms = new NBTWrappers.NBTTagCompound();
            kingdoms.set("Structure", NBTType.STRING, "nexus");
            kingdoms.set("Level", NBTType.LONG, 3L);
            NBTWrappers.NBTTagCompound tag = ItemNBT.getTag(item);
            tag.set(ItemNBT.KINGDOMS_TAG, kingdoms);
            // The reads below take a new tag through getTag instead of reusing the objects built
            // here.
            ItemNBT.setTag(item, tag);

            assertTrue(ItemNBT.isKingdomsItem(item));
            NBTWrappers.NBTTagCompound read = ItemNBT.getTag(item).getCompound(ItemNBT.KINGDOMS_TAG);
            assertEquals("nexus", read.get("Structure", NBTType.STRING));
            assertEquals(3L, read.get("Level", NBTType.LONG));
            // An item with no Kingdoms compound is not a Kingdoms item.
            assertFalse(ItemNBT.isKingdomsItem(new ItemStack(Material.STONE)));
        } finally {
            server.shutdown();
        }
    }
}
