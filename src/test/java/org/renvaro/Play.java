package org.renvaro;

import standin.Example;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Plays input lines in the example program (standin.Example) with the packed plug-in, as a user would, on a server
 * folder that starts as a copy of the sample one (example/server), and returns what the example printed.
 */
public final class Play {
    private Play() {
    }

    /**
     * Starts the server in the folder (a copy of example/server when empty), plays the lines, stops it.
     */
    public static String run(Path folder, String... lines) throws Exception {
        return run(folder, Path.of("plugin/target/kingdoms.jar"), lines);
    }

    /**
     * The same with another plug-in jar.
     */
    public static String run(Path folder, Path jar, String... lines) throws Exception {
        if (!Files.exists(folder.resolve("plugins"))) copy(Path.of("example/server"), folder);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Example.play(new String[]{folder.toString(), jar.toString()}, new BufferedReader(new StringReader(String.join("\n", lines))));
        } finally {
            System.setOut(console);
        }
        String output = out.toString(StandardCharsets.UTF_8);
        console.print(output);
        return output;
    }

    /**
     * Fails, showing the output, unless each fragment is in it, in this order.
     */
    public static void expect(String output, String... fragments) {
        int from = 0;
        for (String fragment : fragments) {
            int at = output.indexOf(fragment, from);
            if (at < 0) fail("Expected '" + fragment + "' (in order) in:\n" + output);
            from = at + fragment.length();
        }
    }

    /**
     * Fails, showing the output, if the fragment is in it.
     */
    public static void expectNot(String output, String fragment) {
        if (output.contains(fragment)) fail("Did not expect '" + fragment + "' in:\n" + output);
    }

    public static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target);
            }
        }
    }
}
