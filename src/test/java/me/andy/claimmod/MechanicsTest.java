/*
 * Scripts world events in and around Alice's radius-5 claim and checks the block and entity lines
 * the run reports. Entities are numbered in the order they appear, and script lines refer to them
 * as #n, so inserting a join or summon renumbers every later reference. Flags are set with
 * silentflag, and a locked world flag takes precedence over the claim's own value.
 */
package me.andy.claimmod;

import static me.andy.claimmod.ServerRun.has;
import static me.andy.claimmod.ServerRun.lacks;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The game mechanics the mixins guard, in Alice's claim (-5..5 around 0 64 0) and outside it:
 * the guarded outcome in the claim, the game's own outcome outside or with the flag on.
 */
class MechanicsTest {
    @TempDir Path dir;

    @Test
    void explosionsKeepClaimedBlocksByTheFlagOfTheirSourceAndDestroyUnclaimedOnes() throws Exception {
        // Alice is #1, the TNT #2 and the creeper #3, and each explode names its source. The TNT
        // blast at the claim edge 5, 63, 0 and the creeper blast at 0, 63, -3 keep their blocks.
        // The sourceless blast at 0, 63, 3 is not stopped. Once tnt_explosion is on, the TNT blast
        // at -3, 63, 0 breaks its block.
        List<String> out = ServerRun.run(dir, "join Alice", "claim force Alice 5",
                "summon minecraft:tnt 30 64 30", "summon minecraft:creeper 30 64 30",
                "@Alice /claim silentflag creeper_explosion false",
                "explode 5 63 0 1 #2", "explode 0 63 -3 1 #3", "explode 0 63 3 1",
                "@Alice /claim silentflag tnt_explosion true", "explode -3 63 0 1 #2");

        lacks(out, "block 5 63 0 is now minecraft:air", "block 0 63 -3 is now minecraft:air");
        // Block 6, 63, 0 lies just outside the claim, so the same blast that spares 5 breaks it.
        has(out, "block 6 63 0 is now minecraft:air", "block 0 63 3 is now minecraft:air",
                "block -3 63 0 is now minecraft:air");
    }

    @Test
    void aLockedWorldFlagWinsOverTheClaimsOwnValueForTntAndPistons() throws Exception {
        Files.createDirectories(dir.resolve("config/claimmod/worlds"));
        // Both flags are locked in the world file, and piston_protection is also set true there.
        // The claim's own true for tnt_explosion still does not let the TNT blast through.
        Files.writeString(dir.resolve("config/claimmod/worlds/minecraft_overworld.yml"),
                "locked_flags:\n  - tnt_explosion\n  - piston_protection\nflags.piston_protection: true\n");
        // The piston at 7 stands outside the claim and would push the stone at 6 into 5, which is
        // inside it.
        List<String> out = ServerRun.run(dir, "join Alice", "claim force Alice 5", "summon minecraft:tnt 30 64 30",
                "@Alice /claim silentflag tnt_explosion true", "explode 0 63 3 1 #2",
                "@Alice /claim silentflag piston_protection false",
                "setblock 7 64 0 minecraft:piston", "setblock 6 64 0 minecraft:stone", "piston 7 64 0 west");

        lacks(out, "block 0 63 3 is now minecraft:air", "block 5 64 0 is now minecraft:stone");
        has(out, "piston 7 64 0 does not move");
    }

    @Test
    void fireFluidsAndPistonsFromOutsideAreStoppedAtAGuardedClaim() throws Exception {
        // Fire at 0, 64, 4 inside the claim burns out without lighting the planks at 1, while the
        // same pair at 20 outside spreads. Water at 6, outside, is kept from flowing west into 5
        // but flows east to 7. Water inside at 0 flows west to -1.
        List<String> out = ServerRun.run(dir, "join Alice", "claim force Alice 5",
                "@Alice /claim silentflag fire_spread false", "@Alice /claim silentflag fluid_protection true",
                "@Alice /claim silentflag piston_protection true",
                "setblock 0 64 4 minecraft:fire", "setblock 1 64 4 minecraft:oak_planks",
                "setblock 20 64 4 minecraft:fire", "setblock 21 64 4 minecraft:oak_planks",
                "firetick 0 64 4", "firetick 20 64 4",
                "setblock 6 64 0 minecraft:water", "setblock 0 64 0 minecraft:water",
                "flow 6 64 0 west", "flow 0 64 0 west", "flow 6 64 0 east",
                "setblock 7 64 -3 minecraft:piston", "setblock 6 64 -3 minecraft:stone", "piston 7 64 -3 west",
                "setblock 0 64 -3 minecraft:piston", "setblock -1 64 -3 minecraft:dirt", "piston 0 64 -3 west",
                "setblock 8 64 -3 minecraft:dirt", "piston 7 64 -3 east",
                "setblock 6 64 3 minecraft:piston", "setblock 5 64 3 minecraft:short_grass", "piston 6 64 3 west");

        lacks(out, "block 1 64 4 is now minecraft:fire", "block 5 64 0 is now minecraft:water");
        // The piston outside pushing toward the claim does not move. The pistons inside, or
        // pushing away from the claim, move their dirt. The piston facing the short grass at 5,
        // 64, 3 is held as well, even though a piston would only break that grass rather than move
        // it.
        has(out, "block 0 64 4 is now minecraft:air", "block 21 64 4 is now minecraft:fire",
                "block -1 64 0 is now minecraft:water", "block 7 64 0 is now minecraft:water",
                "piston 7 64 -3 does not move", "block -2 64 -3 is now minecraft:dirt", "block 9 64 -3 is now minecraft:dirt",
                "piston 6 64 3 does not move");
    }

    @Test
    void spawningByCategoryPhantomsAndItemPickupFollowTheClaimFlags() throws Exception {
        // Alice is #1 and Bob #2, then come the pig #3 in the claim and the zombie #4 outside. The
        // monster at 2, 2 gets no number because mob_spawning is off, and the later pig at 3, 3
        // gets none once animal_spawning is off, so the dirt items are #5 inside and #6 outside.
        List<String> out = ServerRun.run(dir, "join Alice", "join Bob", "claim force Alice 5",
                "@Alice /claim silentflag mob_spawning false", "@Alice /claim silentflag item_pickup false",
                "spawn monster 2 64 2", "spawn creature 2 64 2", "spawn monster 20 64 20",
                "@Alice /claim silentflag animal_spawning false", "spawn creature 3 64 3",
                "summon minecraft:item 2 64 2 minecraft:dirt", "summon minecraft:item 20 64 2 minecraft:dirt",
                "@Bob pickup #5", "@Bob pickup #6", "@Alice pickup #5",
                "phantoms minecraft:overworld", "@Alice tp 20 64 20", "@Bob tp 30 64 30", "phantoms minecraft:overworld",
                "reload");

        assertTrue(out.indexOf("spawned #3 minecraft:pig") < out.indexOf("spawned #4 minecraft:zombie"), out::toString);
        // Reloading the chunk keeps the pig (#3) that spawned in the claim before animal spawning was denied.
        lacks(out, "spawned #5 minecraft:pig", "removed #3 minecraft:pig");
        // Phantoms spawn only once nobody stands in the claim denying mobs.
        assertTrue(out.indexOf("spawned #7 minecraft:phantom") > out.indexOf("[Bob] at 30 64 30 minecraft:overworld"), out::toString);
        // With item_pickup off, Bob cannot pick up #5 in the claim but takes #6 outside. Alice,
        // the owner, then picks up #5.
        assertTrue(out.indexOf("removed #6 minecraft:item") < out.indexOf("removed #5 minecraft:item"), out::toString);
        has(out, "spawned #5 minecraft:item", "[Alice] inventory slot 0: 1 minecraft:dirt", "spawned #8 minecraft:phantom");
    }

    @Test
    void knockbackPushesAndHitsOnStandsFramesPaintingsAndPotsAreRefusedInTheClaim() throws Exception {
        // Players are #1 to #6. The zombies at 6 and 5 are #7 and #8. The cow #9 and the stand #10
        // are inside, and the cow #11 at 7 is outside. The frame #12 and painting #13 are inside,
        // and the stand, frame and painting #14 to #16 at 20 to 22 are outside.
        List<String> out = ServerRun.run(dir, "join Alice", "join Bob", "join Carl", "join Dave", "join Erin", "join Frank",
                "claim force Alice 5", "summon minecraft:zombie 6 64 0", "summon minecraft:zombie 5 64 0",
                "summon minecraft:cow 5 64 1", "summon minecraft:armor_stand 5 64 -1", "summon minecraft:cow 7 64 1",
                "@Bob hold minecraft:iron_sword", "@Bob attack #7",
                "summon minecraft:item_frame 3 64 2", "summon minecraft:painting 4 64 2",
                "summon minecraft:armor_stand 20 64 2", "summon minecraft:item_frame 21 64 2", "summon minecraft:painting 22 64 2",
                "push #10 1 0 0", "push #12 1 0 0", "push #13 1 0 0", "push #14 1 0 0", "push #15 1 0 0", "push #16 1 0 0",
                "@Carl attack #10", "@Dave shoot #12", "@Erin shoot #13",
                "setblock 1 64 1 minecraft:decorated_pot", "setblock 30 64 1 minecraft:decorated_pot",
                "@Frank shoot 1 64 1", "@Frank shoot 30 64 1", "@Alice attack #10", "@Alice shoot #12");

        // The sweep knocks back the zombie in the claim (mob_killing on) and the cow outside, not the
        // cow (animal_killing off) or the stand (miscellaneous interaction off) in the claim.
        has(out, "#8 knocked back", "#11 knocked back");
        // Pushes, hits and shots on the stand, frame and painting inside the claim change nothing.
        // Frank's shot does not break the pot at 1, 64, 1.
        lacks(out, "#9 knocked back", "#10 knocked back", "#10 pushed to motion (1.00, 0.00, 0.00)",
                "block 1 64 1 is now minecraft:air", "removed #13 minecraft:painting");
        has(out, "#14 pushed to motion (1.00, 0.00, 0.00)", "removed #15 minecraft:item_frame", "removed #16 minecraft:painting",
                "[Carl] [ClaimMod] You cannot interact with that in Alice's claim.",
                "[Dave] [ClaimMod] You cannot interact with that in Alice's claim.",
                "[Erin] [ClaimMod] You cannot interact with that in Alice's claim.",
                "[Frank] [ClaimMod] You cannot break blocks in Alice's claim.", "block 30 64 1 is now minecraft:air");
        // The owner's own hit and shot come last in the script, so only they remove the stand and
        // then the frame.
        assertTrue(out.indexOf("removed #10 minecraft:armor_stand") > out.indexOf("[Frank] [ClaimMod] You cannot break blocks in Alice's claim."), out::toString);
        assertTrue(out.indexOf("removed #12 minecraft:item_frame") > out.indexOf("removed #10 minecraft:armor_stand"), out::toString);
    }
}
