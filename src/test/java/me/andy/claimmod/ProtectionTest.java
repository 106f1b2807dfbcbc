/*
 * Exercises claim protection end to end through ServerRun. Each test builds one console script,
 * with run() putting the joins and Alice's claim first, and then checks the printed lines.
 * Refusals are matched with denied(), which rebuilds the exact message text. Successes are matched
 * by the server's block, entity and "uses" echo lines. Flags, trust and Op's bypass change partway
 * through a script, so each assertion depends on the order of the lines.
 */
package me.andy.claimmod;

import static me.andy.claimmod.ServerRun.has;
import static me.andy.claimmod.ServerRun.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Protection through the game's callbacks in Alice's claim (x and z from -5 to 5). A refusal message
 * reaches a player once per 5 s, so each refusal that is asserted comes from another player.
 */
class ProtectionTest {
    @TempDir Path dir;

    /** Alice (owner), Op (operator) and the untrusted players B1..B12 join; Alice gets a claim of radius 5. */
    private List<String> run(String... lines) throws Exception {
        // The trailing op makes Op an operator. Alice joins first and becomes entity #1, which the
        // damage lines in the entity test expect.
        List<String> all = new ArrayList<>(List.of("join Alice", "join Op op"));
        // With 2 + 12 = 14 players holding numbers #1 to #14, the first summon in a script is #15,
        // as the entity comments below count.
        for (int i = 1; i <= 12; i++) all.add("join B" + i);
        // Radius 5 covers x and z from -5 to 5, so positions such as 8, 20 or 30 lie outside the
        // claim.
        all.add("claim force Alice 5");
        all.addAll(List.of(lines));
        return ServerRun.run(dir, all.toArray(String[]::new));
    }

    /**
     * For example, denied("B1", "You cannot break blocks") gives "[B1] [ClaimMod] You cannot break
     * blocks in Alice's claim.", the exact printed refusal.
     */
    private static String denied(String player, String text) { return "[" + player + "] [ClaimMod] " + text + " in Alice's claim."; }

    @Test
    void breakingPlacingBucketsAndPearlsFollowTheFlagsTrustAndBypass() throws Exception {
        // The planks at 0 64 6 lie just outside the claim, so B2 using their north face would
        // place at 0 64 5, inside it. B3 stands outside at x 8 and aims water at the claim edge.
        // B4 aims an empty bucket at the water at 2 64 0. B5's pearl is tried inside and then at
        // 20 64 20. Finally Alice sets block_place true, so B2's second attempt goes through.
        List<String> out = run("setblock 2 64 0 minecraft:water", "setblock 0 64 6 minecraft:oak_planks",
                "@B1 break 1 63 3", "@B1 break 20 63 20",
                "@B2 hold minecraft:stone", "@B2 use 0 64 6 north",
                "@B3 hold minecraft:water_bucket", "@B3 tp 8 64 0", "@B3 look 5 63.5 0", "@B3 useitem",
                "@B4 hold minecraft:bucket", "@B4 look 2 64.5 0", "@B4 useitem",
                "@B5 hold minecraft:ender_pearl", "@B5 useitem", "@B5 tp 20 64 20", "@B5 useitem",
                "@B6 hold minecraft:chorus_fruit", "@B6 useitem",
                "@Alice /claim trust B1", "@B1 break 1 63 3",
                "@Op /claim bypass", "@Op break 2 63 3",
                "@Alice /claim flag block_place true", "@B2 use 0 64 6 north");

        // The successful break at 20 63 20 shows that B1 is refused only inside the claim.
        // Likewise B5 gets a pearl refusal inside but a "uses" line outside.
        has(out, denied("B1", "You cannot break blocks"), "block 20 63 20 is now minecraft:air",
                denied("B2", "You cannot place blocks"), denied("B3", "You cannot place blocks"),
                denied("B4", "You cannot break blocks"), denied("B5", "You cannot interact with that"),
                "[B5] uses minecraft:ender_pearl", denied("B6", "You cannot interact with that"),
                "block 2 63 3 is now minecraft:air", "block 0 64 5 is now minecraft:stone");
        // Neither B3's water placement at the edge nor B4's pickup of the water at 2 64 0 may
        // happen.
        lacks(out, "block 5 64 0 is now minecraft:water", "block 2 64 0 is now minecraft:air");
        // B1 breaks inside only once trusted.
        assertTrue(out.indexOf("block 1 63 3 is now minecraft:air") > out.indexOf("[B1] [ClaimMod] You now have full trust in Alice's claim, owned by Alice."));
    }

    @Test
    void usingBlocksFollowsEachBlocksFlagAndTheTrustTiers() throws Exception {
        // Each untrusted player uses a different block kind, so every refusal carries that block's
        // own message. The chest at 30 64 30 is outside the claim. use_ender_chest is turned off
        // before B7 tries. B1 then gets container trust and B5 gets traveler trust before they try
        // again.
        List<String> out = run("setblock 1 64 1 minecraft:chest", "setblock 2 64 1 minecraft:oak_sign",
                "setblock 3 64 1 minecraft:red_bed", "setblock 4 64 1 minecraft:nether_portal",
                "setblock 1 64 2 minecraft:oak_door", "setblock 2 64 2 minecraft:crafting_table",
                "setblock 3 64 2 minecraft:ender_chest", "setblock 30 64 30 minecraft:chest",
                "@B1 use 1 64 1", "@B2 use 2 64 1", "@B3 use 3 64 1", "@B4 use 4 64 1", "@B5 use 1 64 2",
                "@B6 use 2 64 2", "@B6 use 30 64 30", "@Alice /claim flag use_ender_chest false", "@B7 use 3 64 2",
                "@Alice /claim trust B1 containers", "@B1 use 1 64 1",
                "@Alice /claim trust B5 traveler", "@B5 use 1 64 2", "@B5 use 1 64 1");

        // The crafting table inside the claim is not refused to an untrusted player, while the
        // chest outside is simply used.
        has(out, denied("B1", "You cannot open containers"),
                denied("B2", "You cannot edit signs"),
                denied("B3", "You cannot use beds"),
                denied("B4", "You cannot use portals"),
                denied("B5", "You cannot interact with that"),
                "[B6] uses minecraft:crafting_table at 2 64 2",
                "[B6] uses minecraft:chest at 30 64 30",
                denied("B7", "You cannot use ender chests"),
                "[B1] uses minecraft:chest at 1 64 1",
                "[B5] uses minecraft:oak_door at 1 64 2");
        // Traveler trust lets B5 open the door but not the chest, so no use line may appear for
        // it.
        lacks(out, "[B5] uses minecraft:chest at 1 64 1");
    }

    @Test
    void hittingAndUsingEntitiesAndShootingFollowTheirFlags() throws Exception {
        // #15 cow, #16 zombie, #17 zombie Bert, #18 boat, #19 item frame, #20 wandering trader, #21 pig
        List<String> out = run("summon minecraft:cow 1 64 1", "summon minecraft:zombie 2 64 1",
                "summon minecraft:zombie 3 64 1 Bert", "summon minecraft:oak_boat 1 64 2",
                "summon minecraft:item_frame 2 64 2", "summon minecraft:wandering_trader 3 64 2",
                "summon minecraft:pig 4 64 2",
                "@B1 attack #15", "@B2 attack #16", "@B2 attack #17", "@B3 attack #18", "@B4 attack #19",
                "@B5 attack Alice", "@Alice /claim trust B6", "@B6 attack Alice",
                "@Alice /claim flag friendly_fire false", "@Alice attack B6",
                "@B7 hold minecraft:fishing_rod", "@B7 interact Alice", "@B8 hold minecraft:stick", "@B8 interact #21",
                "@B9 shoot #15", "@Op /claim bypass", "@Op attack #15",
                "@Alice /claim flag vehicle_destroy true", "@B3 attack #18",
                "@Alice /claim flag use_wandering_trader false", "@B10 hold minecraft:stick", "@B10 interact #20");

        // The unnamed zombie #16 takes damage, but the name-tagged #17 is protected. B6, once
        // trusted, hits Alice while friendly fire is still on. After friendly_fire is set to
        // false, Alice cannot hit B6 back. B9's arrow is refused like a melee hit. After
        // vehicle_destroy is set to true, B3's second hit removes the boat.
        has(out, denied("B1", "You cannot hurt animals"),
                "#16 minecraft:zombie takes 1.0 damage, health 19.0",
                denied("B2", "You cannot hurt name-tagged mobs"),
                denied("B3", "You cannot break vehicles"),
                denied("B4", "You cannot interact with that"),
                denied("B5", "PvP is not allowed"),
                "#1 Alice takes 1.0 damage, health 19.0",
                "[Alice] [ClaimMod] You cannot hurt other members of Alice's claim.",
                denied("B7", "You cannot interact with that"),
                denied("B8", "You cannot use vehicles"),
                denied("B9", "You cannot hurt animals"),
                "#15 minecraft:cow takes 1.0 damage, health 19.0",
                "removed #18 minecraft:oak_boat",
                denied("B10", "You cannot trade with wandering traders"));
        // After B4's refused hit the item frame neither drops its item nor is removed.
        lacks(out, "#19 item frame drops its item",
                "removed #19 minecraft:item_frame");
    }

    @Test
    void deathsInTheClaimTellItsMembersAsTheNotifyFlagsSayAndSpawnFlagsDiscardNewMobs() throws Exception {
        // #15 cow, #16 villager, #17 cow outside, #18 villager, #19 B1's arrow, #20 cow, then #21 to #24
        List<String> out = run("@Alice /claim trust B1", "summon minecraft:cow 1 64 1", "summon minecraft:villager 2 64 2",
                "summon minecraft:cow 20 64 20", "summon minecraft:villager 4 64 4",
                "@B1 attack #15 30", "@B1 shoot #16 30", "@B1 attack #17 30",
                "@Alice /claim flag notify_animal_kills false", "summon minecraft:cow 1 64 1", "@B1 attack #20 30",
                "explode 4 64 4 5",
                "@Alice /claim flag mob_spawning false", "summon minecraft:zombie 2 64 2", "summon minecraft:cow 3 64 3",
                "summon minecraft:zombie 20 64 20", "@Alice /claim flag animal_spawning false", "summon minecraft:cow 3 64 3");

        // Alice gets exactly one kill message for a cow. The cow #17 outside the claim reports
        // nothing, and the cow #20 dies after notify_animal_kills was turned off.
        assertEquals(1, out.stream().filter("[Alice] [ClaimMod] B1 killed Cow in Alice's claim."::equals).count(), out::toString);
        // B1, a trusted member, is told of its own kill as well. The villager #16 is shot by B1,
        // while #18 dies in the explosion with no killer named.
        has(out, "[B1] [ClaimMod] B1 killed Cow in Alice's claim.",
                "#20 minecraft:cow died",
                "[Alice] [ClaimMod] B1 killed Villager in Alice's claim.",
                "[Alice] [ClaimMod] Villager died in Alice's claim.",
                "removed #21 minecraft:zombie", "removed #24 minecraft:cow");
        // mob_spawning false discards the zombie #21 inside but not the cow #22 inside or the
        // zombie #23 outside. animal_spawning false then discards the cow #24.
        lacks(out, "removed #22 minecraft:cow", "removed #23 minecraft:zombie");
    }

    @Test
    void claimFlightEdgeWarningAndLeaving() throws Exception {
        // Alice's flight is toggled by crossing the claim border. Bob sneaks at 7 64 1, near the
        // edge, in two sessions with a rejoin between them. Alice's stick use at 1 63 1 shows the
        // claim's corner markers before she leaves the server.
        List<String> out = ServerRun.run(dir, "join Alice", "join Bob", "claim force Alice 5", "@Bob tp 20 64 20",
                "@Alice /claim flag allow_flight true", "tick",
                "@Alice /claim flag passthrough false", "@Alice tp 5.5 70 0", "tick",
                "@Alice tp 20 64 0", "tick", "@Alice tp 0 64 0", "tick",
                "@Alice gamemode creative", "@Alice tp 30 64 0", "tick",
                "@Bob tp 7 64 1", "@Bob sneak on", "tick 5", "tick 5",
                "@Alice gamemode survival", "@Alice tp 0 64 0", "tick", "@Alice hold minecraft:stick", "@Alice use 1 63 1",
                "leave Alice", "leave Bob", "join Bob", "@Bob tp 7 64 1", "@Bob sneak on", "tick 5");

        // Each ability line is checked as the line right after a position echo, so the flight
        // change must arrive on that same tick.
        String granted = "[Alice] abilities mayfly=true flying=true", revoked = "[Alice] abilities mayfly=false flying=false";
        has(out, "[Alice] at 5 70 0 minecraft:overworld");
        assertEquals(revoked, out.get(out.indexOf("[Alice] at 20 64 0 minecraft:overworld") + 1), out::toString);
        assertEquals(granted, out.get(out.indexOf("[Alice] at 0 64 0 minecraft:overworld") + 1), out::toString);
        // A creative player leaving the claim keeps flight: nothing is sent.
        assertEquals("[Bob] at 7 64 1 minecraft:overworld", out.get(out.indexOf("[Alice] at 30 64 0 minecraft:overworld") + 1));
        // Two warnings in all: the two tick 5 steps of the first session give only one, and the
        // rejoin gives the second.
        String warning = "[Bob] [ClaimMod] Careful, you are close to the edge of Alice's claim, owned by Alice.";
        assertEquals(List.of(warning, warning), out.stream().filter(l -> l.startsWith("[Bob] [ClaimMod]")).toList());
        // left marks Alice leaving the server. Her flight is revoked after the glowstone marker at
        // 5 63 5 appears and before that corner shows stone again.
        int left = out.lastIndexOf(revoked);
        assertTrue(left > out.lastIndexOf("[Alice] block 5 63 5 minecraft:glowstone"), out::toString);
        assertTrue(out.indexOf("[Alice] block 5 63 5 minecraft:stone") > left, out::toString);
        // The first warning comes before Alice leaves and the second after Bob rejoins.
        assertTrue(out.indexOf(warning) < left && out.lastIndexOf(warning) > left, out::toString);
    }
}
