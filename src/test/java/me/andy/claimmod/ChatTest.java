/*
 * Checks which commands reach the handler when Bob, who starts inside Alice's claim, sends them as
 * prefixed chat, as slash chat or as typed commands. A world config restricts the claim command
 * throughout.
 */
package me.andy.claimmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Chat: "claimmod:" runs a command, restricted commands (said or typed) are refused in others' claims, plain chat is broadcast. */
class ChatTest {
    @TempDir Path dir;

    @Test
    void prefixedCommandsRunUnlessRestrictedInAnothersClaimAndPlainChatIsBroadcast() throws Exception {
        // Restricted commands are listed by their root name, so every /claim subcommand falls
        // under the one entry.
        Files.writeString(Files.createDirectories(dir.resolve("config/claimmod/worlds")).resolve("minecraft_overworld.yml"),
                "restricted_commands:\n  - claim\n");
        List<String> out = ServerRun.run(dir, "join Alice", "join Bob", "claim force Alice 5", "@Bob say claimmod:claim list",
                "@Alice /claim flag command_use false", "@Bob say /claim list", "@Bob say claimmod:claim list", "@Bob /claim list",
                "@Alice say claimmod:claim trustlist", "@Bob tp 50 64 50", "@Bob say claimmod:claim list", "@Bob say hello");

        // Bob's list runs only before Alice turns command_use off and after he moves to 50, 50.
        // The three attempts in between are all refused, whether said with either prefix or typed.
        assertEquals(2, out.stream().filter(l -> l.equals("[Bob] [ClaimMod] You do not own any claims.")).count(), out::toString);
        assertTrue(out.contains("[Bob] [ClaimMod] You cannot use that command in Alice's claim."), out::toString);
        assertTrue(out.contains("[Alice] [ClaimMod] Trusted players in Alice's claim:"), out::toString);
        // Plain chat still reaches both players, while none of the command-like messages appears
        // as chat.
        assertTrue(out.contains("[Alice] <Bob> hello") && out.contains("[Bob] <Bob> hello"), out::toString);
        assertFalse(out.stream().anyMatch(l -> l.contains("<Bob> claimmod:") || l.contains("<Bob> /") || l.contains("<Alice>")),
                out::toString);
    }
}
