/*
 * Exercises the claim tool through scripted clicks and checks the replies, the border blocks and
 * the saved claim files. A first click sets a corner. A second click either makes a claim or is
 * refused for size, balance, overlap, permission or world. A click on a corner of an owned claim
 * starts a resize instead. Areas count blocks inclusively, so corners 0, 0 and 10, 10 cover 11 by
 * 11, which is 121 blocks.
 */
package me.andy.claimmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The claim tool: given by /claim give, two clicks make a claim, a corner click resizes, a stick inspects. */
class ClaimToolTest {
    @TempDir Path dir;

    @Test
    void toolIsGivenAndTwoClicksCreateAClaimButTheMistakesMakeNone() throws Exception {
        // The config lists the_end without its namespace, and that entry still blocks the tool in
        // minecraft:the_end.
        Files.createDirectories(dir.resolve("config/claimmod"));
        Files.writeString(dir.resolve("config/claimmod/config.yml"), "tool_blacklist_dimensions:\n  - the_end\n");
        List<String> lines = new ArrayList<>(List.of("join Alice", "join Bob", "join Carol", "join Dave", "join Op op",
                "claim give Alice", "claim give Carol", "@Op /claim give Bob copper 2", "@Op /claim give Bob 0", "claim give Bob",
                "@Alice use 0 63 0", "@Alice use 10 63 10", "@Alice useitem",
                "@Carol use 20 63 20", "@Carol use 22 63 22", "@Carol use 60 63 60", "@Carol use -5 63 8",
                "@Bob select 1", "@Bob tp 0 64 0 minecraft:the_end", "@Bob use 0 63 0"));
        // Thirty-seven tools from separate gives overfill the 36 main inventory slots, so the last
        // one is dropped, as the drops line shows.
        lines.addAll(Collections.nCopies(37, "claim give Dave"));
        // A plain golden shovel from hold is not a claim tool, so its clicks behave like any
        // ordinary item.
        lines.addAll(List.of("@Dave hold minecraft:golden_shovel", "@Dave use 30 63 30", "@Dave useitem"));

        List<String> out = ServerRun.run(dir, lines.toArray(String[]::new));

        // Bob's two copper admin tools fill slot 0, so the console's plain tool lands in slot 1,
        // which select 1 picks before his click in the End.
        assertTrue(out.containsAll(List.of("[Alice] inventory slot 0: 1 minecraft:golden_shovel (Claiming Shovel)",
                "[Bob] inventory slot 0: 2 minecraft:copper_shovel (Admin Claim Shovel)",
                "[Op] [ClaimMod] The amount must be at least 1.", "[Dave] drops 1 minecraft:golden_shovel")), out::toString);
        assertTrue(out.containsAll(List.of("[Alice] block 0 63 0 minecraft:glowstone",
                "[Alice] [ClaimMod] First corner set at 0, 0, so click the opposite corner to finish.",
                "[Alice] [ClaimMod] Claim Alice's claim was created with 121 blocks, and its border is shown for 10 seconds.",
                "[Alice] block 10 63 10 minecraft:glowstone", "[Alice] block 8 63 0 minecraft:gold_block")), out::toString);
        // The tool's clicks are consumed, so no uses line is logged for Alice.
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[Alice] uses")), out::toString);
        // Carol's first corner stays at 20, 20 through each refused click. 20..22 is 3 by 3, or 9
        // blocks, below the minimum of 32. 20..60 is 41 by 41, or 1681 blocks, above her 500. The
        // area reaching -5, 8 crosses Alice's claim.
        assertTrue(out.containsAll(List.of("[Carol] [ClaimMod] That area is 9 blocks, below the minimum of 32.",
                "[Carol] [ClaimMod] This needs 1681 claim blocks, but you only have 500.",
                "[Carol] [ClaimMod] The area from 20, 20 to -5, 8 overlaps an existing claim.",
                "[Bob] [ClaimMod] The claim tool cannot be used in this world.",
                "[Dave] uses minecraft:stone at 30 63 30", "[Dave] uses minecraft:golden_shovel")), out::toString);
        // Only Alice's claim is saved, so none of the refused attempts leaves a file.
        try (var files = Files.list(dir.resolve("world/claimmod/claims"))) {
            assertEquals(1, files.count());
        }
    }

    @Test
    void cornerClickResizesWithinBlocksAndAdminToolMakesAdminClaimsForOperatorsOnly() throws Exception {
        // Alice's forced radius-3 claim spans -3 to 3, or 49 blocks. Dragging corner 3, 3 to 10,
        // 10 makes it 14 by 14, or 196 blocks, and her 451 less 196 used leaves 255. Dragging 10,
        // 10 to 40, 40 would make 44 by 44, or 1936 blocks, needing 1740 beyond the current 196.
        // Bob's claim at 30, 0 spans x 27 to 33, which dragging 10, -3 to 28, -3 would reach.
        List<String> out = ServerRun.run(dir, "join Alice", "join Bob", "join Op op", "claim give Alice", "claim give Op admin",
                "claim give Bob admin", "claim force Alice 3", "@Alice use 3 63 3", "@Alice use 10 63 10",
                "@Alice /claim balance", "@Alice /claim bal", "@Alice /claim eco", "@Op /claim balance Alice", "@Op /claim balance Nobody",
                "@Alice use 10 63 10", "@Alice use 40 63 40", "@Bob tp 30 64 0", "claim force Bob 3",
                "@Alice use 10 63 -3", "@Alice use 28 63 -3",
                "@Op use 100 63 100", "@Op use 101 63 101", "@Bob use 200 63 200");

        // The operator's admin tool makes a 2 by 2 claim of 4 blocks, so the 32-block minimum that
        // refused Carol does not stop it there. Bob, who is not an operator, is refused the same
        // tool.
        assertTrue(out.containsAll(List.of("[Alice] [ClaimMod] Resizing Alice's claim from the corner at 3, 3, so click where it should go.",
                "[Alice] [ClaimMod] Alice's claim now covers 196 blocks, and its border is shown for 10 seconds.",
                "[Op] [ClaimMod] Alice has 451 claim blocks, with 196 used and 255 available.",
                "[Op] [ClaimMod] No player named Nobody was found.",
                "[Alice] [ClaimMod] This needs 1740 claim blocks, but you only have 255.",
                "[Alice] [ClaimMod] The new size of Alice's claim would overlap another claim.",
                "[Op] [ClaimMod] Admin claim Server Admin's claim was created with 4 blocks, and its border is shown for 10 seconds.",
                "[Bob] [ClaimMod] You do not have permission to do that.")), out::toString);
        // balance, bal and eco are three spellings that each print the same line for Alice.
        assertEquals(3, Collections.frequency(out, "[Alice] [ClaimMod] You have 451 claim blocks, with 196 used and 255 available."), out::toString);
        StringBuilder files = new StringBuilder();
        try (var paths = Files.list(dir.resolve("world/claimmod/claims"))) {
            for (Path p : paths.toList()) files.append(Files.readString(p));
        }
        // The saved claims must include the resized maxX of 10 and a priority of 100.
        assertTrue(files.indexOf("\"maxX\": 10,") > 0, files::toString);
        assertTrue(files.indexOf("\"priority\": 100") > 0, files::toString);
    }

    @Test
    void inspectShowsTheBorderInTheViewersColoursUntilItExpiresOnATickOrTheViewerLeaves() throws Exception {
        // Alice owns the claim, Carol is trusted in it, Bob only holds a claim tool, and Dave
        // clicks where no claim is. Each viewer gets their own pair of corner and edge blocks.
        // Carol's border goes back to stone as she leaves, while Alice's and Bob's revert only
        // after the later ticks.
        List<String> out = ServerRun.run(dir, "join Alice", "join Bob", "join Carol", "join Dave", "claim give Bob",
                "claim force Alice 5", "@Alice /claim trust Carol", "@Alice hold minecraft:stick", "@Alice use 0 63 0",
                "@Bob use 1 63 1", "@Carol hold minecraft:stick", "@Carol use 0 63 0", "@Dave hold minecraft:stick",
                "@Dave use 50 63 50", "tick 10", "leave Carol", "wait 10", "tick 10");

        assertTrue(out.containsAll(List.of("[Alice] block -5 63 -5 minecraft:glowstone", "[Alice] block 3 63 -5 minecraft:gold_block",
                "[Bob] block -5 63 -5 minecraft:shroomlight", "[Bob] block 3 63 -5 minecraft:iron_block",
                "[Carol] block -5 63 -5 minecraft:sea_lantern", "[Carol] block 3 63 -5 minecraft:lapis_block",
                "[Bob] [ClaimMod] Alice's claim is owned by Alice, and its border is shown for 10 seconds.",
                "[Dave] [ClaimMod] There is no claim at 50, 50.")), out::toString);
        // indexOf returns -1 for a missing line, so the comparisons also prove that each reverted
        // line exists.
        int carolLeft = out.indexOf("[Carol] block 3 63 -5 minecraft:stone");
        assertTrue(carolLeft > 0, out::toString);
        assertTrue(out.indexOf("[Alice] block 3 63 -5 minecraft:stone") > carolLeft, out::toString);
        assertTrue(out.indexOf("[Bob] block 3 63 -5 minecraft:stone") > carolLeft, out::toString);
    }
}
