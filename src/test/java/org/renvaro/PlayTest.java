package org.renvaro;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The example's play (example/play.txt) on the sample server folder, as the README runs it.
 */
class PlayTest {
    @Test
    void theKingdomGrowsIntoANationAndSurvivesARestart(@TempDir Path folder) throws Exception {
        try (Stream<Path> files = Files.walk(Path.of("example/server"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = folder.resolve(Path.of("example/server").relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Example.play(new String[]{folder.toString(), "plugin/target/kingdoms.jar"}, Files.newBufferedReader(Path.of("example/play.txt")));
        } finally {
            System.setOut(console);
        }
        String play = out.toString(StandardCharsets.UTF_8);
        console.print(play);

        assertTrue(play.contains("[Bella] Your request to join Avalon"), "join request accepted");
        assertTrue(play.contains("[Merlin] Claimed 0, 0 for Avalon."), "chunk claimed");
        assertTrue(play.contains("[Arthur] The nexus was placed at 0, 63, 0."), "nexus placed");
        assertTrue(play.contains("[Bella] <Arthur> Welcome to Avalon, Bella!"), "chat");
        assertTrue(play.contains("founded the nation Camelot"), "nation created");
        assertTrue(play.contains("[Bella] Kingdoms: Avalon"), "nation shown");
        String show = "[Arthur] Members: 2/10 Arthur Bella";
        int first = play.indexOf(show);
        assertTrue(first >= 0, "kingdom shown");
        assertTrue(play.indexOf(show, first + 1) > play.indexOf("> restart"), "the same after the restart");
        assertEquals(2, play.split("\\[Arthur] Lands: 1/10", -1).length - 1, "the land is kept");
    }
}
