/*
 * Checks the owner's trust and flag commands through ServerRun, matching the exact reply text. The
 * trust test also checks the order of the replies.
 */
package me.andy.claimmod;

import static me.andy.claimmod.ServerRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /claim trust, untrust, trustlist, and the claim flag commands. */
class TrustFlagTest {
    @TempDir Path dir;

    @Test
    void trustOnlineOnlyUntrustOnlyKnownNamesTrustListShowsTiers() throws Exception {
        List<String> out = ServerRun.run(dir, "join Alice", "join Bob", "claim force Alice 5", "@Alice /claim trust Carol",
                "@Alice /claim trust Bob containers", "@Alice /claim trustlist", "@Alice /claim untrust Carol",
                "@Alice /claim untrust Bob", "@Alice /claim trust Bob coowner", "@Alice /claim trustlist");

        // subList(1, 12) skips the first printed line and takes the next eleven, so these replies
        // must come in exactly this order with nothing between them. Carol never joins, so
        // trusting her fails and untrusting her reports no trust.
        assertEquals(List.of("[Alice] [ClaimMod] Carol must be online to be trusted.",
                "[Alice] [ClaimMod] Gave Bob container trust in Alice's claim.",
                "[Bob] [ClaimMod] You now have container trust in Alice's claim, owned by Alice.",
                "[Alice] [ClaimMod] Trusted players in Alice's claim:", "[Alice] [ClaimMod] Co-owners: none",
                "[Alice] [ClaimMod] Full trust: none", "[Alice] [ClaimMod] Flags trust: none",
                "[Alice] [ClaimMod] Container trust: Bob", "[Alice] [ClaimMod] Travelers: none",
                "[Alice] [ClaimMod] Carol has no trust in this claim.",
                "[Alice] [ClaimMod] Removed all trust for Bob in Alice's claim."), out.subList(1, 12));
        // After coowner trust, Bob is listed under Co-owners. Container trust then reads none,
        // second from last, just before Travelers.
        assertTrue(out.contains("[Alice] [ClaimMod] Co-owners: Bob"), out::toString);
        assertEquals("[Alice] [ClaimMod] Container trust: none", out.get(out.size() - 2), out::toString);
    }

    @Test
    void flagsChangeForTheOwnerOnlyAndUnknownNamesAreRefused() throws Exception {
        List<String> out = ServerRun.run(dir, "join Alice", "join Bob", "claim force Alice 5", "@Alice /claim flag nosuch true",
                "@Bob /claim flag pvp true", "@Alice /claim flag pvp true", "@Alice /claim silentflag pvp false",
                "@Bob /claim silentflag block_break true", "@Alice /claim silentflag nosuch true", "@Bob /claim flaginfo",
                "@Alice /claim flagdetail pvp", "@Alice /claim flagdetail traveler_interaction_player");

        // Bob's flaginfo shows pvp false, so Alice's silentflag pvp false took effect. It also
        // shows block_break false, so Bob's silentflag was refused. Alice's flag lines carry click
        // actions that run the opposite setting, while Bob's flaginfo lines are plain.
        has(out, "[Alice] [ClaimMod] There is no flag named nosuch.",
                "[Bob] [ClaimMod] You are not allowed to change the flags of Alice's claim.",
                "[Alice] [ClaimMod] Flag pvp in Alice's claim changed from false to true.",
                "[Alice] pvp: true <click: claim flag pvp false>",
                "[Alice] traveler_interaction_player:  <click: claim flagdetail traveler_interaction_player>false"
                        + " <click: claim flag traveler_interaction_player true>",
                "[Bob] Flags of Alice's claim, owned by Alice:", "[Bob] pvp: false", "[Bob] block_break: false",
                "[Alice] [ClaimMod] There is no flag named pvp.",
                "[Alice] Interactions covered by traveler_interaction_player:", "[Alice]  - doors");
        assertEquals(2, out.stream().filter(l -> l.contains("There is no flag named")).count(), out::toString);
    }
}
