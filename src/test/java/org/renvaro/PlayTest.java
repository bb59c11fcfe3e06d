/*
 * Plays the sample play from example/play.txt on a fresh copy of the sample server. It checks, in
 * order, a join request, a claim, the nexus, a welcome, a nation and the member and land counts,
 * and expects the same counts again after the restart line.
 */
package org.renvaro;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.renvaro.Play.expect;

/**
 * The example's play (example/play.txt) on the sample server folder, as the README runs it.
 */
class PlayTest {
    @Test
    void theKingdomGrowsIntoANationAndSurvivesARestart(@TempDir Path folder) throws Exception {
        // Each line of the file is played as one input line.
        String play = Play.run(folder, Files.readAllLines(Path.of("example/play.txt")).toArray(new String[0]));
        expect(play,
                "[Bella] Your request to join Avalon",
                "[Merlin] Claimed 0, 0 for Avalon.",
                "[Arthur] The nexus was placed at 0, 63, 0.",
                "[Bella] <Arthur> Welcome to Avalon, Bella!",
                "founded the nation Camelot",
                "[Arthur] Members: 2/10 Arthur Bella", "[Arthur] Lands: 1/10",
                "[Bella] Kingdoms: Avalon",
                "> restart",
                "[Arthur] Members: 2/10 Arthur Bella", "[Arthur] Lands: 1/10");
    }
}
