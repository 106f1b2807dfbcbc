/*
 * Starts the server with the mods named after --mods and checks how claims and permissions behave
 * with them. With LuckPerms loaded, nodes such as claimmod.claims and claimmod.admins decide
 * access. Even the operator cannot use /claim reload without the node.
 */
package me.andy.claimmod;

import static me.andy.claimmod.ServerRun.has;
import static me.andy.claimmod.ServerRun.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The other mods, started with --mods: LuckPerms nodes decide, basicsmod's gates, shopshelves' shelves. */
class CompatTest {
    @TempDir Path dir;

    @Test
    void luckPermsNodesDecideToolUseAndAdminCommands() throws Exception {
        List<String> out = ServerRun.run(dir, List.of("--mods", "luckperms"), "join Alice", "join Op op",
                "claim give Alice", "@Alice use 5 63 5", "lp user Alice permission set claimmod.claims", "@Alice use 5 63 5",
                "@Op /claim reload", "lp user Op permission set claimmod.admins", "@Op /claim reload",
                "lp user Op permission unset claimmod.admins", "@Op /claim reload");

        // These sublist indices pin the lines to fixed positions in the output, so any line added
        // or removed earlier shifts them. The order checked is the refusal, then the node being
        // set, then the first glowstone corner.
        assertEquals(List.of("[Alice] [ClaimMod] You do not have permission to use the claim tool.",
                "[server] Set claimmod.claims to true for Alice.", "[Alice] block 5 63 5 minecraft:glowstone"),
                out.subList(2, 5));
        // Op is an operator, yet /claim reload fails to parse both before the node is set and
        // after it is unset.
        assertEquals(List.of("[Op] Incorrect argument for command", "[server] Set claimmod.admins to true for Op.",
                "[Op] [ClaimMod] The config and messages were reloaded.", "[server] Unset claimmod.admins for Op.",
                "[Op] Incorrect argument for command"), out.subList(5, 10));
    }

    @Test
    void basicsmodGatesSethomeBackAfterKickAndDbackIntoAClaim() throws Exception {
        // Only Bob's lines are compared, so other players' and the server's output can change
        // freely. Bob's first /back after the kick is refused, while the next one returns him to
        // 103 64 104. /dback is refused until he holds claimmod.dback.
        List<String> out = ServerRun.run(dir, List.of("--mods", "basicsmod,luckperms"), "join Alice", "join Bob",
                "lp user Alice permission set claimmod.claims", "lp user Alice permission set claimmod.flags",
                "@Alice tp 100 64 100", "claim force Alice 10", "@Bob tp 103 64 104",
                "@Bob /sethome", "@Alice /claim flag sethome true", "@Bob /sethome",
                "@Alice /claim flag pvp true", "@Alice attack Bob 20", "@Alice /claim kick Bob", "@Bob /back", "@Bob /back",
                "@Bob /spawn", "@Bob /dback", "lp user Bob permission set claimmod.dback", "@Bob /dback");

        assertEquals(List.of("[Bob] at 103 64 104 minecraft:overworld",
                "[Bob] You cannot set a home in Alice's claim.", "[Bob] Home set.",
                "[Bob] at 0 64 0 minecraft:overworld",
                "[Bob] [ClaimMod] You were removed from Alice's claim and sent to spawn.",
                "[Bob] You cannot use /back to return to a claim you were kicked from.",
                "[Bob] at 103 64 104 minecraft:overworld", "[Bob] at 0 64 0 minecraft:overworld",
                "[Bob] You cannot use /dback to return to Alice's claim.", "[Bob] at 103 64 104 minecraft:overworld"),
                out.stream().filter(l -> l.startsWith("[Bob]")).toList());
    }

    @Test
    void anUntrustedPlayersUseOrHitOnAShopShelfFollowsShopAccess() throws Exception {
        // The shelf at 3 64 3 lies inside Alice's radius-10 claim. With shop_access at its
        // default, Bob can use the shelf. Once Alice turns shop_access off, both using and
        // breaking give the shop message, and the block stays.
        List<String> out = ServerRun.run(dir, List.of("--mods", "shopshelves"), "setblock 3 64 3 shopshelves:shop_shelf",
                "join Alice", "join Bob", "join Carol", "claim force Alice 10", "@Bob use 3 64 3",
                "@Alice /claim flag shop_access false", "@Bob use 3 64 3", "@Carol break 3 64 3");

        has(out, "[Bob] uses shopshelves:shop_shelf at 3 64 3", "[Bob] [ClaimMod] You cannot use shops in Alice's claim.",
                "[Carol] [ClaimMod] You cannot use shops in Alice's claim.");
        lacks(out, "block 3 64 3 is now minecraft:air");
    }
}
