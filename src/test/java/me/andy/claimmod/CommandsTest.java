/*
 * Runs player-facing /claim commands against claims forced by the script and checks the replies.
 * The last test also checks that no claim file remains. A radius-5 claim covers -5 to 5, 11 by 11,
 * or 121 blocks. The later claims for Bob at other spots test lookup by position and by name.
 */
package me.andy.claimmod;

import static me.andy.claimmod.ServerRun.has;
import static me.andy.claimmod.ServerRun.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /claim commands a player runs on a claim: list, info, nearby, rename, owner, kick, abandon. */
class CommandsTest {
    @TempDir Path dir;

    @Test
    void listInfoAndRenameWithNoClaimAndByAnotherPlayer() throws Exception {
        // Op, an operator, can list another player's claims, but Bob, standing in Alice's claim,
        // cannot rename it.
        List<String> out = ServerRun.run(dir, "join Alice", "join Bob", "join Op op", "@Alice /claim list",
                "@Op /claim list Alice", "@Alice /claim info", "claim force Alice 5", "@Bob /claim rename Mine",
                "@Alice /claim rename Home", "@Alice /claim info", "@Alice /claim list", "@Op /claim list Alice");

        has(out, "[Alice] [ClaimMod] You do not own any claims.", "[Op] [ClaimMod] Alice does not own any claims.",
                "[Alice] [ClaimMod] You are not standing in a claim.",
                "[Bob] [ClaimMod] Only the owner or a co-owner can rename Alice's claim.",
                "[Alice] [ClaimMod] This claim is now named Home.", "[Alice] [ClaimMod] Claim info for Home:",
                "[Alice] [ClaimMod] Your access here is Owner.", "[Alice] [ClaimMod] Home is in overworld at -5, -5 with 121 blocks.",
                "[Op] [ClaimMod] Alice owns 1 claim(s):");
        // The list entry ends with a click that runs tpclaim with the claim's 36-character
        // hyphenated ID.
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[Op]   Home \\[.*] \\(overworld\\) \\[TP] <click: claim tpclaim [-0-9a-f]{36}>")),
                out::toString);
    }

    @Test
    void nearbyKeepsEveryBorderShown() throws Exception {
        // Alice's claim spans -5 to 5, and Bob's, forced at 20, spans 15 to 25. From 10, 0 nearby
        // finds both claims, drawing Alice's own corner at 5, 5 in glowstone and Bob's at 25, 5 in
        // shroomlight.
        List<String> out = ServerRun.run(dir, "join Alice", "join Bob", "@Alice /claim nearby", "claim force Alice 5",
                "@Bob tp 20 64 0", "claim force Bob 5", "@Alice tp 10 64 0", "@Alice /claim nearby");

        has(out, "[Alice] [ClaimMod] There are no claims near you.", "[Alice] block 5 63 5 minecraft:glowstone",
                "[Alice] block 25 63 5 minecraft:shroomlight", "[Alice] [ClaimMod] Showing the borders of 2 nearby claim(s).");
        // No block of Alice's border is reset to stone, so showing the nearby borders does not
        // clear a border already shown.
        lacks(out, "[Alice] block 5 63 5 minecraft:stone");
    }

    @Test
    void ownerNeedsConfirmingKickNeedsTheTargetInsideAndAbandonFindsByName() throws Exception {
        // Bob is first kicked while at 50, 50, outside the claim. Carol never joins, so ownership
        // cannot go to her. The first owner Bob asks for confirmation, and the second hands the
        // claim over with its name kept, which lets Bob abandon it by name. Each radius-2 claim is
        // 5 by 5, or 25 blocks, and abandonall needs two runs, like owner.
        List<String> out = ServerRun.run(dir, "join Alice", "join Bob", "claim force Alice 5", "@Bob tp 50 64 50",
                "@Alice /claim kick Bob", "@Bob tp 1 64 1", "@Alice /claim kick Bob",
                "@Alice /claim owner Carol", "@Alice /claim owner Bob", "@Alice /claim owner Bob",
                "@Bob /claim abandon Nope", "@Bob /claim abandon Alice's claim", "claim force Bob 2", "@Bob /claim abandon",
                "claim force Bob 2", "@Bob tp 40 64 40", "claim force Bob 2", "@Bob /claim abandonall", "@Bob /claim abandonall");

        has(out, "[Alice] [ClaimMod] Bob is not inside Alice's claim.", "[Alice] [ClaimMod] Could not send Bob to spawn.",
                "[Alice] [ClaimMod] Carol must be online to receive a claim.",
                "[Alice] [ClaimMod] Run this command again within 20 seconds to give Alice's claim to Bob.",
                "[Bob] [ClaimMod] You are now the owner of Alice's claim.", "[Bob] [ClaimMod] You do not own a claim named Nope.",
                "[Bob] [ClaimMod] Abandoned your claim Alice's claim.", "[Bob] [ClaimMod] Abandoned Bob's claim, freeing 25 claim blocks.",
                "[Bob] [ClaimMod] Run /claim abandonall again within 20 seconds to abandon all 2 of your claims.",
                "[Bob] [ClaimMod] Abandoned all 2 of your claims.");
        // Every claim, including the transferred one, has been abandoned, so the claims folder is
        // empty.
        try (var files = Files.list(dir.resolve("world/claimmod/claims"))) {
            assertEquals(0, files.count());
        }
    }
}
