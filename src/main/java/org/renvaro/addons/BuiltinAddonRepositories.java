/*
 * Registers the three addon repositories bundled with the core, all pointing at one shared meta
 * file URL. The URL is read from the kingdoms.addons.url system property, falls back to a default,
 * and is fixed once when the class initialises. Each repository's path later selects its own
 * section in that file.
 */
package org.renvaro.addons;

import java.net.MalformedURLException;
import java.net.URL;

import org.renvaro.main.Kingdoms;

final class BuiltinAddonRepositories {
    /**
     * A malformed URL fails class initialisation, so every later use of this class throws.
     */
    private static final URL metaFileUrl;
    static {
        try {
            metaFileUrl = new URL(System.getProperty("kingdoms.addons.url", "https://raw.githubusercontent.com/example-dev/KingdomsX/master/addons/addon-meta.yml"));
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    private static void registerRepository(String name, String path, String description) {
        AddonRepository repo = new AddonRepository(Kingdoms.get(), name, path, metaFileUrl, description);
        repo.register();
    }

    protected static void registerBuiltinRepositories() {
        // Descriptions are text blocks that keep their line breaks, and each line starts with an
        // &f colour code.
        registerRepository("Peace Treaties", "peace-treaties", """
                &fA highly political system that
                &fworks based on peace treaties
                &ffor establishing peace between
                &ftwo enemy kingdoms.""");
        registerRepository("Outposts", "outposts", """
                &fAn event similar to KoTH.
                &fMultiple kingdoms can participate
                &fin an event and fight over a
                &fregion to earn rewards.""");
        registerRepository("Map Viewers", "map-viewers", """
                &fAdds support for &7Dynmap&7, &9BlueMap,
                &2squaremap &fand &2Plx3Map&f.
                &fShows kingdoms structure icons
                &fand land markers including
                &fspecial markers for lands under attack.""");
    }
}
