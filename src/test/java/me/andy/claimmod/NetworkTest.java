/*
 * Runs one modded client and one plain client, plus a second modded client that joins later, and
 * checks the claimmod payloads each receives, both in order and by content. Each payload line
 * reads as player, the word payload, the payload ID and then the record's text, which the splits
 * below take apart.
 */
package me.andy.claimmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Modded clients get the claim, nearby and tool state payloads, encoded and decoded by their codecs; plain ones none. */
class NetworkTest {
    @TempDir Path dir;

    @Test
    void moddedClientsGetSyncNearbyAndToolStateWhenTheseChangePlainClientsNothing() throws Exception {
        List<String> out = ServerRun.run(dir, "join Alice modded", "join Bob", "claim give Alice", "claim give Bob",
                "claim force Alice 10", "tick", "join Carol modded", "@Alice /claim flag pvp true", "@Alice select 1",
                "@Alice tp 50 64 50", "tick");

        // Bob, on a plain client, never appears. After Carol's join lines come Alice's sync for
        // the pvp change and then her sync, nearby and tool_state on leaving the claim.
        assertEquals(List.of("[Alice] claimmod:nearby", "[Alice] claimmod:sync", "[Alice] claimmod:nearby",
                "[Alice] claimmod:tool_state", "[Carol] claimmod:sync", "[Carol] claimmod:nearby", "[Alice] claimmod:sync",
                "[Alice] claimmod:sync", "[Alice] claimmod:nearby", "[Alice] claimmod:tool_state", "[Carol] claimmod:nearby"),
                out.stream().filter(l -> l.contains("] payload ")).map(l -> l.split(" ")[0] + " " + l.split(" ")[2]).toList());
        List<String> payloads = out.stream().filter(l -> l.contains("] payload ")).map(l -> l.split(" ", 4)[3]).toList();
        // Splitting the sync text on claimId= or a comma gives the present field at index 0, the
        // blank between that comma and claimId= at index 1, and the ID at index 2. The nearby
        // entry must carry that same ID.
        assertTrue(payloads.get(2).endsWith("entries=[Entry[claimId=" + payloads.get(1).split("claimId=|,")[2] + ", claimName=Alice's claim, "
                + "ownerName=Alice, adminClaim=false, isOwner=true, isTrusted=true, hasFlags=true, minX=-10, minZ=-10, maxX=10, maxZ=10]]]"),
                payloads::toString);
        assertEquals("ClaimToolStatePayload[holding=true]", payloads.get(3));
        assertTrue(payloads.get(4).matches(".*claimName=Alice's claim, ownerName=Alice, .* isOwner=false, .* pvp=false, .*"));
        assertTrue(payloads.get(6).matches(".* isOwner=true, minX=-10, minZ=-10, maxX=10, maxZ=10, .* pvp=true, .*"));
        // At 50, 50 Alice is outside the radius-10 claim, so the sync reports no claim and the
        // nearby list is empty. select 1 left her without the tool, so tool_state turns false.
        assertTrue(payloads.get(7).startsWith("ClaimSyncPayload[present=false, claimId=null,"));
        assertTrue(payloads.get(8).endsWith("entries=[]]"));
        assertEquals("ClaimToolStatePayload[holding=false]", payloads.get(9));
    }
}
