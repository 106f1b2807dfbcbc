/*
 * Checks start-up behaviour through single ServerRun scripts. It covers the default files and
 * /claim help on a first start, farmland trampling inside and outside a claim, and console errors
 * being printed without ending the run.
 */
package me.andy.claimmod;

import static me.andy.claimmod.ServerRun.has;
import static me.andy.claimmod.ServerRun.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod starts on the stand-in server: its config is written and /claim is registered. */
class StartTest {
    @TempDir Path dir;

    @Test
    void firstStartWritesConfigAndClaimShowsHelpWithAdminLinesForOperatorsOnly() throws Exception {
        List<String> out = ServerRun.run(dir, "join Alice", "join Op op", "@Alice /claim", "@Op /claim");

        // One world file exists per default dimension, named by its id with the colon turned into
        // an underscore.
        for (String file : List.of("config.yml", "message_formatting.yml", "worlds/minecraft_overworld.yml",
                "worlds/minecraft_the_nether.yml", "worlds/minecraft_the_end.yml")) {
            assertTrue(Files.exists(dir.resolve("config/claimmod/" + file)), file);
        }
        has(out, "[Alice] ---- Claim commands ----", "[Op] ---- Claim commands ----");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Alice] /claim list")), out::toString);
        // No Alice line may contain "admin" at all, so the admin entries are hidden from her
        // rather than merely marked.
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[Alice]") && l.contains("admin")), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Op] [admin] /claim reload")), out::toString);
    }

    @Test
    void farmlandIsNotTrampledInsideAClaimProtectingCropsButIsOutsideAndTheFallHurtsBoth() throws Exception {
        // The farmland at 2 63 2 lies inside Alice's radius-5 claim and the one at 40 63 40 lies
        // outside it.
        List<String> out = ServerRun.run(dir, "setblock 2 63 2 minecraft:farmland", "setblock 40 63 40 minecraft:farmland",
                "join Alice", "claim force Alice 5", "@Alice fall 2 63 2", "@Alice fall 40 63 40");

        lacks(out, "block 2 63 2 is now minecraft:dirt");
        has(out, "block 40 63 40 is now minecraft:dirt");
        // The same 2.0 damage lands twice, taking health from 20 to 18 and then to 16, so the
        // claim stops only the trampling and not the fall.
        assertTrue(out.contains("#1 Alice takes 2.0 damage, health 18.0") && out.contains("#1 Alice takes 2.0 damage, health 16.0"),
                out::toString);
    }

    @Test
    void anUnknownLineOrABadArgumentPrintsItsErrorAndTheServerGoesOn() throws Exception {
        List<String> out = ServerRun.run(dir, "join Alice", "nonsense here", "claim force Alice 0", "@Alice /claim list");

        // The whole output must equal these three lines. "nonsense here" matches no top-level
        // literal, so the parser reports Unknown command. A radius of 0 fails the minimum of 1, so
        // no claim is made. Joining prints nothing, and the server still answers Alice afterwards.
        assertEquals(List.of("[server] Unknown command", "[server] Integer must not be less than 1, found 0",
                "[Alice] [ClaimMod] You do not own any claims."), out);
    }
}
