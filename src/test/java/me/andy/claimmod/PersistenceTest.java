/*
 * Runs the server twice in one temporary folder. The first run makes a claim in the overworld and
 * another in the nether, then stops so both are written to disk. The test checks for one file per
 * dimension folder and drops an unparseable JSON file beside the overworld claim. The second run
 * must load both real claims and log the broken file as skipped.
 */
package me.andy.claimmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Claims are saved on stop, one file each under their dimension's folder, and load on the next start. */
class PersistenceTest {
    @TempDir Path dir;

    @Test
    void claimsSurviveARestartAndAMalformedFileIsSkipped() throws Exception {
        ServerRun.run(dir, "join Alice", "claim force Alice 10", "@Alice tp 500 64 500 minecraft:the_nether",
                "claim force Alice 4");
        Path overworld = dir.resolve("world/claimmod/claims");
        Path nether = dir.resolve("world/dimensions/minecraft/the_nether/claimmod/claims");
        // Both listings sit in one try block, so their directory streams close before the broken
        // file is written beside them.
        try (var files = Files.list(overworld); var netherFiles = Files.list(nether)) {
            assertEquals(1, files.count());
            assertEquals(1, netherFiles.count());
        }
        Files.writeString(overworld.resolve("broken.json"), "{not json");

        List<String> out = ServerRun.run(dir, "join Alice", "@Alice /claim list");

        // A count of 2 shows that the broken file neither counted as a claim nor stopped the other
        // two from loading.
        assertTrue(out.contains("[Alice] [ClaimMod] You have 2 claim(s):"), out::toString);
        assertTrue(ServerRun.log(dir).contains("Failed to load claim from world/claimmod/claims/broken.json"));
    }
}
