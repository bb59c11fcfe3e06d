/*
 * Starts a server in a temporary folder, loads and enables the plug-in, then shuts the server
 * down. At each step it checks that the plug-in's static instance, its enabled flag and its data
 * folder follow that life cycle.
 */
package org.renvaro.main;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;
import standin.plugins.OtherPlugins;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KingdomsTest {
    @Test
    void isEnabledAndDisabledInTheServer(@TempDir Path folder) throws Exception {
        StandInServer server = StandInServer.start(folder);
        OtherPlugins.start(server);
        Plugin plugin = server.loadPlugin(Kingdoms.class.getClassLoader());
        // Loading alone sets the static instance that Kingdoms.get returns, before the plug-in is
        // enabled.
        assertSame(plugin, Kingdoms.get());
        server.enablePlugin(plugin);
        assertTrue(plugin.isEnabled());
        assertTrue(Kingdoms.getFolder().toFile().isDirectory());
        server.shutdown();
        assertFalse(plugin.isEnabled());
    }
}
