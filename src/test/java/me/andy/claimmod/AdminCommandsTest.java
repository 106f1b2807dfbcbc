/*
 * Drives a scripted server through ServerRun.run and checks the output lines it returns and the
 * files the run leaves in the directory. Lines starting with @Name are sent by that player, and
 * "join X op" makes an operator. Unprefixed lines are the script's own commands, such as claim
 * force or tick. The second test calls ServerRun.run twice on the same directory, so the first
 * run's saved claim, edited on disk in between, is loaded by the second run.
 */
package me.andy.claimmod;

import static me.andy.claimmod.ServerRun.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The operator's /claim commands: blocks, balance, bypass, give, tp, tpclaim, priority, force and world flags. */
class AdminCommandsTest {
    /**
     * JUnit makes a fresh empty directory for each test, and the server keeps its world and config
     * files there.
     */
    @TempDir Path dir;

    @Test
    void blocksBalanceBypassAbandonAndConsoleGive() throws Exception {
        // Balances start at 500: giving 100 yields 600, taking 50 leaves 550, and reset returns
        // 500. Bob leaves before the bare reset, so it counts Alice and Op online and Bob offline.
        // The console then forces a radius-30 claim for Alice, 61 by 61 or 3721 blocks. Her
        // balance therefore reads 500 minus 3721, which is -3221, while available shows 0 rather
        // than a negative number.
        List<String> out = ServerRun.run(dir, "join Alice", "join Bob", "join Op op", "@Bob /claim bypass",
                "@Op /claim bypass", "@Op /claim blocks give Alice 0", "@Op /claim blocks give Alice 100",
                "@Op /claim blocks take Alice 50", "@Op /claim blocks reset Alice", "@Op /claim blocks give Bob 1",
                "leave Bob", "@Op /claim blocks reset", "claim force Alice 30", "@Op /claim balance Alice",
                "claim give Alice 0", "claim give Alice 2",
                "@Op tp 100 64 100", "claim force Op 2", "@Op tp 0 64 0", "@Op /claim abandon", "@Op /claim abandonall");

        // Bob is not an operator, so /claim bypass does not parse for him. The zero amount is
        // refused by the integer argument's lower bound before the command body runs. Op stands at
        // 0, 0 inside Alice's claim for the first abandon, which asks him to confirm deleting her
        // claim, while abandonall counts only his own radius-2 claim at 100, 100.
        has(out, "[Bob] Incorrect argument for command",
                "[Op] [ClaimMod] Admin bypass is now on, so claim protections no longer stop you.",
                "[Op] Integer must not be less than 1, found 0",
                "[Op] [ClaimMod] Gave 100 claim blocks to Alice, whose balance is now 600.",
                "[Alice] [ClaimMod] 50 claim blocks were taken from you, and your balance is now 550.",
                "[Op] [ClaimMod] Reset Alice to 500 claim blocks.",
                "[Op] [ClaimMod] Reset 3 players (2 online, 1 offline) to 500 claim blocks.",
                "[Op] [ClaimMod] Alice has -3221 claim blocks, with 3721 used and 0 available.",
                "[Alice] [ClaimMod] You received 2 claim tool(s).",
                "[Op] [ClaimMod] This claim belongs to Alice, so run /claim abandon again within 20 seconds to delete Alice's claim.",
                "[Op] [ClaimMod] Run /claim abandonall again within 20 seconds to abandon all 1 of your claims.");
        // An exception thrown inside a command handler surfaces as this generic server line.
        assertFalse(out.contains("[server] An unexpected error occurred trying to execute that command"), out::toString);
    }

    @Test
    void teleportAcrossDimensionsPriorityOfAdminClaimsOnlyAndForceRefusesOverlap() throws Exception {
        // Alice moves to the Nether before her claim is forced, so /claim tp has to cross
        // dimensions and lands Op at 500.5 65 500.5. The radius-3 claim there is a player claim,
        // so priority is refused, and a second forced claim at the same spot would overlap it.
        List<String> out = ServerRun.run(dir, "join Alice", "join Op op", "@Alice tp 500 64 500 minecraft:the_nether",
                "claim force Alice 3", "@Op /claim tp Alice", "@Op /claim priority 3", "@Op /claim force Alice 3",
                "@Op /claim tpclaim nonsense");

        has(out, "[Op] at 500.5 65 500.5 minecraft:the_nether", "[Op] [ClaimMod] Teleported to Alice's claim at 500, 500.",
                "[Op] [ClaimMod] This claim is not an admin claim.",
                "[Op] [ClaimMod] A claim of radius 3 around Alice at 500, 500 would overlap an existing claim.",
                "[Op] [ClaimMod] That is not a valid claim ID.");

        Path file;
        // Claims are stored as one JSON file each under the dimension's claimmod/claims folder,
        // and the Nether run made exactly one.
        try (var files = Files.list(dir.resolve("world/dimensions/minecraft/the_nether/claimmod/claims"))) {
            file = files.findFirst().orElseThrow();
        }
        // Flipping adminClaim on disk turns the saved claim into an admin claim for the next run
        // without any command. The replace only matches the exact spacing of the saved JSON.
        Files.writeString(file, Files.readString(file).replace("\"adminClaim\": false", "\"adminClaim\": true"));
        // The file name without .json is the claim ID that tpclaim takes.
        String id = file.getFileName().toString().replace(".json", "");
        // The second run adds an overworld claim for Alice, so tp lists her two claims with click
        // actions instead of teleporting. tpclaim then moves Op to the Nether claim, the only
        // admin claim, whose priority goes to 7 and then increases to 8.
        out = ServerRun.run(dir, "join Alice", "join Op op", "claim force Alice 3", "@Op /claim tp Alice",
                "@Op /claim tpclaim " + id, "@Op /claim priority 7", "@Op /claim priority increase");

        has(out, "[Op] [ClaimMod] Alice owns 2 claims, so click one to teleport to it:",
                "[Op]   Alice's claim (the_nether) [TP] <click: claim tpclaim " + id + ">",
                "[Op] at 500.5 65 500.5 minecraft:the_nether", "[Op] [ClaimMod] The priority of Alice's claim is now 7.",
                "[Op] [ClaimMod] The priority of Alice's claim is now 8.",
                "[Op]   priority: 8 [-] <click: claim priority decrease> [+] <click: claim priority increase>");
    }

    @Test
    void worldFlagClicksRunAndNameTheirWorldWhileUnknownFlagsAreRefused() throws Exception {
        // A message file written to config before the run overrides the bundled one. Adding
        // {world} to the world-flag template checks that the placeholder is filled with the full
        // dimension ID.
        Path messages = Files.createDirectories(dir.resolve("config/claimmod")).resolve("message_formatting.yml");
        try (InputStream in = getClass().getResourceAsStream("/claimmod/message_formatting.yml")) {
            Files.writeString(messages, new String(in.readAllBytes()).replace("default for {flag}", "default for {flag} in {world}"));
        }
        List<String> out = ServerRun.run(dir, "join Op op", "@Op /claim flaginfo the_nether",
                "@Op /claim worldflag the_nether pvp true", "@Op /claim worldflaglock the_nether pvp",
                "@Op /claim worldflag the_nether nosuch true");

        has(out, "[Op] Default flags for world minecraft:the_nether:",
                "[Op]   pvp: false <click: claim worldflag the_nether pvp true> [unlocked] <click: claim worldflaglock the_nether pvp>",
                "[Op] [ClaimMod] The world default for pvp in minecraft:the_nether is now true.",
                "[Op] [ClaimMod] The world default for pvp in minecraft:the_nether is now locked.",
                "[Op] [ClaimMod] There is no flag named nosuch.");
        // World defaults are saved per dimension, with the colon of minecraft:the_nether replaced
        // by an underscore in the file name. The value is stored under flags.pvp, and the lock is
        // stored as a list item.
        String world = Files.readString(dir.resolve("config/claimmod/worlds/minecraft_the_nether.yml"));
        assertTrue(world.contains("flags.pvp: true") && world.contains("- pvp"), world);
    }
}
