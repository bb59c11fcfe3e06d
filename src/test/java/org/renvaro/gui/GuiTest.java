/*
 * Runs scripted server sessions to check GUIs opened by name, the return of items left in editable
 * slots, the Bedrock form that stands in for an inventory GUI, the logs GUI with paging and a
 * player filter, and a stored log entry that names a turret style no longer present. Most tests
 * first edit config, language or data files in the temporary folder and then read `Play.run`'s
 * transcript; the Bedrock test also sets a system property for the duration of its run.
 */
package org.renvaro.gui;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.renvaro.Play.expect;
import static org.renvaro.Play.expectNot;

/**
 * The GUIs (jobs J127-J130) on the sample server, where Arthur is the king of Avalon.
 */
class GuiTest {
    @TempDir
    Path folder;

    @Test
    void guiCommandOpensANamedGuiAndRefusesAnUnknownOne() throws Exception {
        // The argument is a path under the GUI folder, as `settings/settings` shows, and an
        // unknown path is answered with a message instead of an inventory.
        expect(Play.run(folder, "join Arthur", "Arthur /k gui turrets", "Arthur /k gui settings/settings", "Arthur /k gui nonsense"),
                "[Arthur] (inventory) Turrets", "slot 11: Arrow x1 | Cost: 200 resource points", "[Arthur] (inventory) Settings",
                "[Arthur] Unknown GUI: nonsense");
    }

    @Test
    void itemsLeftInAnEditableSlotComeBackWhenTheGuiCloses() throws Exception {
        // The shift-click from raw slot 81 (hotbar slot 0) moves the diamonds into the converter's
        // editable slot, so the first `inventory` listing shows only its header.
        String out = Play.run(folder, "join Arthur", "Arthur hold DIAMOND 5", "Arthur /k gui resource-points-converter",
                "Arthur inv 81 shift", "Arthur inventory", "Arthur close", "Arthur inventory");
        expect(out, "MOVE_TO_OTHER_INVENTORY", "[Arthur] (inventory) held slot 0", "> Arthur close",
                "[Arthur] (inventory) held slot 0", "slot 0: DIAMOND x5");
        // Only the part of the transcript before the close is checked, because the diamonds return
        // to slot 0 after it.
        expectNot(out.substring(0, out.indexOf("> Arthur close")), "slot 0: DIAMOND");
    }

    @Test
    void aBedrockPlayerGetsTheFormOfTheGuiAndItsAnswerRunsTheOption() throws Exception {
        // The king of Avalon plays from Bedrock (a name starting with '.'), and disbanding asks in the "confirm/disband" GUI.
        Play.copy(Path.of("example/server"), folder);
        Path data = folder.resolve("plugins/Kingdoms/data");
        String java = "751f28ce-98ce-3ecf-b646-2edf179ac3ad", bedrock = "62537d08-edac-3930-933f-3a337ff2eadf";
        Path kingdom = data.resolve("kingdoms/345c61dc-056c-4d65-a738-43e175abbff9.json");
        // The kingdom file and the player file are both re-keyed from the id in `java` to the id
        // in `bedrock`, so the king's data belongs to the player whose name starts with '.'.
        Files.writeString(kingdom, Files.readString(kingdom).replace(java, bedrock));
        Files.move(data.resolve("players/" + java + ".json"), data.resolve("players/" + bedrock + ".json"));
        // `use-gui` is switched on so that disbanding the nation asks through a GUI, which the
        // Bedrock player receives as a form.
        Files.writeString(folder.resolve("plugins/Kingdoms/config.yml"),
                Files.readString(Path.of("src/main/resources/config.yml")).replace("use-gui: false", "use-gui: true"));
        // A simple form whose buttons are listed in the order they are to be shown.
        Path guis = Files.createDirectories(folder.resolve("plugins/Kingdoms/languages/en/guis"));
        // The appended `form` section defines a simple form whose buttons come in the listed
        // order: previous page as 0, next page as 1.
        Files.writeString(guis.resolve("kingdom-join-requests.yml"), Files.readString(Path.of("src/main/resources/languages/en/guis/kingdom-join-requests.yml"))
                + "form:\n  title: \"Join requests\"\n  form-type: simple\n  form-options:\n"
                + "    previous-page:\n      text: \"Previous page\"\n    next-page:\n      text: \"Next page\"\n");
        String out;
        System.setProperty("standin.plugins", "Vault,PlaceholderAPI,MVdWPlaceholderAPI,floodgate");
        try {
            out = Play.run(folder, "join .Arthur", ".Arthur /k joinRequests", ".Arthur /k nation create Camelot", ".Arthur /k nation disband",
                    ".Arthur form 0", ".Arthur /k nation show");
        } finally {
            System.clearProperty("standin.plugins");
        }
        // `.Arthur form 0` answers the disband form with its button 0, "Disband", so the nation is
        // gone by the time `/k nation show` runs.
        expect(out, "[.Arthur] (form) Join requests (simple)", "0) Previous page", "1) Next page",
                "[.Arthur] (form) Disband your nation? (modal)", "0) Disband", "> .Arthur form 0",
                "[.Arthur] You disbanded your nation.", "[.Arthur] Your kingdom is not in a nation.");
    }

    @Test
    void logsArePagedAndFilteredByAPlayerTypedInChat() throws Exception {
        // Bella becomes a member without the view-logs permission, and Arthur placing the nexus on
        // a chunk Merlin claimed for Avalon writes the nexus-move log that the GUI lists.
        String out = Play.run(folder, "join Arthur", "join Bella", "op Merlin", "join Merlin", "Bella /k requestJoin Avalon",
                "Arthur /k joinRequests", "Arthur inv 0 left", "Merlin /k admin claim Avalon", "Arthur hold STONE",
                "Arthur place 0 63 0", "Arthur /k nexus", "Arthur click right 0 63 0", "Bella /k gui logs", "Arthur /k gui logs",
                "Arthur inv 49 left", "Arthur inv 10 left", "Arthur say Bella", "Arthur inv 18 left");
        expect(out, "[Bella] You don't have the view-logs permission.", "[Arthur] (inventory) Logs", "slot 0: structures-nexus-move",
                "slot 14: Oldest first x1 | Sorts by time, oldest first. / Disabled.",
                "[Arthur] Enter the name of the player to filter the logs by.", "slot 10: Player filter x1 | On.",
                "> Arthur inv 18 left", "[Arthur] (inventory) Logs", "Player filter: true");
        // After the filter is set to Bella (typed in chat after clicking slot 10), Arthur's
        // nexus-move entry must disappear from the reopened GUI.
        expectNot(out.substring(out.indexOf("> Arthur inv 18 left")), "structures-nexus-move");
    }

    @Test
    void aStoredTurretUpgradeLogWhoseStyleIsGoneIsShownAndSavedAgain() throws Exception {
        Play.copy(Path.of("example/server"), folder);
        Path avalon = folder.resolve("plugins/Kingdoms/data/kingdoms/345c61dc-056c-4d65-a738-43e175abbff9.json");
        // Replaces the empty `logs` array with a single turret-upgrade entry whose `style` is
        // `ballista`.
        Files.writeString(avalon, Files.readString(avalon).replace("\"logs\":[]", "\"logs\":[{\"type\":\"kingdoms:KINGDOM_TURRET_UPGRADE\",\"data\":"
                + "{\"time\":1600000000000,\"player\":\"751f28ce-98ce-3ecf-b646-2edf179ac3ad\",\"resourcePoints\":50,\"from\":1,\"to\":2,"
                + "\"location\":{\"world\":\"world\",\"x\":4,\"y\":64,\"z\":4},\"name\":\"Old\",\"style\":\"ballista\"}}]"));
        expect(Play.run(folder, "join Arthur", "Arthur /k gui logs"), "[Arthur] (inventory) Logs", "slot 0: kingdom-turret-upgrade");
        // The file is read again after the run; the entry's style must still be stored, so saving
        // kept the unknown style instead of dropping it.
        expect(Files.readString(avalon), "\"style\":\"ballista\"");
    }
}
