package me.andy.claimmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in dedicated server in its own JVM, the way the README starts it, in the given
 * working folder (world/ and config/ go there), types the console lines, then returns the lines the
 * server printed. The mod's log goes to server.log in that folder.
 */
final class ServerRun {
    private ServerRun() {}

    static List<String> run(Path dir, String... lines) throws IOException, InterruptedException {
        return run(dir, List.of(), lines);
    }

    /** The same, with start options after "--world world" (e.g. "--mods", "luckperms"). */
    static List<String> run(Path dir, List<String> options, String... lines) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Xshare:off", "-Djava.system.class.loader=host.WeavingClassLoader",
                "-cp", System.getProperty("java.class.path"), "host.server.Main", "--world", "world"));
        command.addAll(options);
        Process process = new ProcessBuilder(command)
                .directory(dir.toFile())
                .redirectError(dir.resolve("server.log").toFile())
                .start();
        try (Writer in = process.outputWriter(StandardCharsets.UTF_8)) {
            in.write(String.join("\n", lines) + "\nstop\n");
        }
        List<String> out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        assertEquals(0, process.waitFor(), "server failed, see " + dir.resolve("server.log"));
        return out;
    }

    /** Asserts that each of the lines was printed. */
    static void has(List<String> out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), () -> line + " missing in " + out);
    }

    /** Asserts that none of the lines was printed. */
    static void lacks(List<String> out, String... lines) {
        for (String line : lines) assertFalse(out.contains(line), () -> line + " printed in " + out);
    }

    static String log(Path dir) throws IOException {
        return Files.readString(dir.resolve("server.log"));
    }
}
