/*
 * Turns clicks with the claim tool into new claims and corner resizes, through one entry point for
 * the player tool and one for the admin tool. Both entry points read the player's ClaimSession
 * from the data manager. A stored first corner, or a stored resize target, carries state from one
 * click to the next, so one click starts an action and a later click completes it. finishNewClaim
 * and doResize check config size limits, claim block balance and overlap, skipping these checks
 * for admin claims. They then update the ClaimManager, save through ClaimDataManager.saveClaim,
 * reset the session and show a temporary border. Permission and mode messages go through
 * DenialThrottle, while failed-check and success messages are always sent.
 */
package me.andy.claimmod.events;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimBlockManager;
import me.andy.claimmod.claim.ClaimManager;
import me.andy.claimmod.claim.ClaimSession;
import me.andy.claimmod.claim.ClaimSessionManager;
import me.andy.claimmod.config.ClaimConfig;
import me.andy.claimmod.data.ClaimDataManager;
import me.andy.claimmod.permissions.ClaimPermissions;
import me.andy.claimmod.util.BorderVisualizer;
import me.andy.claimmod.util.DenialThrottle;
import me.andy.claimmod.util.MessageUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

/**
 * Holds no state: everything that lasts between clicks lives in the ClaimSession passed in from
 * the data manager.
 */
public class ClaimToolHandler {

    // ─── Player tool use: two-corner selection / resize ─────────────────────────

    public static InteractionResult handlePlayerToolUse(ServerPlayer player, ServerLevel world,
                                                        BlockPos pos, String worldKey, ClaimDataManager dm) {
        // Using the tool needs at least one of:
        // claimmod.claim.create (create claims)
        // claimmod.claim.resize (resize claims)
        if (!ClaimPermissions.has(player, "claimmod.claim.create") && 
            !ClaimPermissions.has(player, "claimmod.claim.resize")) {
            // The throttle only limits how often the denial text is repeated to the player; FAIL
            // is returned either way.
            if (DenialThrottle.shouldSendTool(player.getUUID())) {
                MessageUtil.send(player, "selection.no_tool_permission");
            }
            return InteractionResult.FAIL;
        }

        ClaimSessionManager sessions = dm.getSessions();
        // getOrCreate makes sure a session exists on a player's first click, so the checks below
        // never see a missing session.
        ClaimSession session = sessions.getOrCreate(player.getUUID());
        ClaimManager claims = dm.getClaims();

        // ── Resize Mode ──────────────────────────────────────────────────────
        if (session.isResizing()) {
            // Resize mode is checked before everything else. While it is active, the next click is
            // always taken as the new corner position, even if it lands inside another claim or on
            // another corner.
            return doResize(player, world, pos, worldKey, dm, session, claims, sessions);
        }

        // ── Check if clicking on a corner of an OWN claim to start resize ───
        // Resize corners must be exact block positions (the actual corner blocks)
        for (Claim c : claims.getClaimsOwnedBy(player.getUUID())) {
            // Only the player's own claims in this dimension are checked, and the click must hit
            // the exact corner block. Clicking an edge or the inside of the claim does not start a
            // resize.
            if (!c.getWorldKey().equals(worldKey)) continue;
            Claim.Corner corner = c.getExactCorner(pos);
            if (corner != null) {
                // A player who passed the entry check with only the create permission is stopped
                // here, since resizing needs its own permission.
                if (!ClaimPermissions.has(player, "claimmod.claim.resize")) {
                    if (DenialThrottle.shouldSendTool(player.getUUID())) {
                        MessageUtil.send(player, "selection.no_resize_permission");
                    }
                    return InteractionResult.FAIL;
                }
                // The session now holds the claim id and corner, and the next tool click is routed
                // to doResize.
                session.startResize(c.getId(), corner);
                if (DenialThrottle.shouldSendTool(player.getUUID())) {
                    MessageUtil.send(player, "selection.resize_mode_started", c,
                            Map.of("corner_name", corner.name(), "corner_x", String.valueOf(pos.getX()), "corner_z", String.valueOf(pos.getZ())));
                }
                // Show glow at the clicked corner
                BorderVisualizer.showFirstCornerGlow(player, pos, world, session);
                return InteractionResult.SUCCESS;
            }
        }

        // ── Clicking on existing claim → inspect ─────────────────────────────
        Optional<Claim> existingOpt = claims.getClaimAt(worldKey, pos);
        if (existingOpt.isPresent()) {
            // Any claim at this position is inspected, including the player's own when the click
            // was not on a corner. Because this runs before the first-corner check, a
            // second-corner click inside an existing claim inspects it and leaves the pending
            // first corner in place.
            return ClaimEventHandler.handleInspect(player, world, pos, worldKey, dm);
        }

        // ── Two-Corner Selection for NEW claims ───────────────────────────────
        if (!session.hasFirstPos()) {
            // First corner - need create permission
            if (!ClaimPermissions.has(player, "claimmod.claim.create")) {
                // Reached by players who hold only the resize permission: they can resize but
                // cannot start a new claim.
                if (DenialThrottle.shouldSendTool(player.getUUID())) {
                    MessageUtil.send(player, "selection.no_tool_permission");
                }
                return InteractionResult.FAIL;
            }
            // Only the position is stored here. Size, balance and overlap are checked when the
            // second corner is clicked.
            session.setFirstPos(pos);
            BorderVisualizer.showFirstCornerGlow(player, pos, world, session);
            if (DenialThrottle.shouldSendTool(player.getUUID())) {
                MessageUtil.send(player, "selection.first_corner_set",
                        Map.of("corner_x", String.valueOf(pos.getX()), "corner_z", String.valueOf(pos.getZ())));
            }
            return InteractionResult.SUCCESS;
        }

        // Second corner — complete claim creation
        return finishNewClaim(player, world, pos, worldKey, dm, session, claims, sessions, player.getUUID(), false);
    }

    // ─── Admin tool use: same flow but creates admin claims ──────────────────────

    public static InteractionResult handleAdminToolUse(ServerPlayer player, ServerLevel world,
                                                        BlockPos pos, String worldKey, ClaimDataManager dm) {
        // The admin tool needs only this admin permission, and it also covers resizing admin
        // claims.
        if (!ClaimPermissions.hasAdmin(player, "claimmod.admin.adminclaim")) {
            if (DenialThrottle.shouldSendTool(player.getUUID())) {
                MessageUtil.send(player, "general.no_permission");
            }
            return InteractionResult.FAIL;
        }

        ClaimSessionManager sessions = dm.getSessions();
        ClaimSession session = sessions.getOrCreate(player.getUUID());
        ClaimManager claims = dm.getClaims();

        // Resize mode
        if (session.isResizing()) {
            return doResize(player, world, pos, worldKey, dm, session, claims, sessions);
        }

        // Check if clicking on a corner of an OWN admin claim to start resize
        for (Claim c : claims.getClaimsOwnedBy(player.getUUID())) {
            // Only admin claims owned by this player can be resized with this tool; the player's
            // ordinary claims are skipped.
            if (!c.getWorldKey().equals(worldKey) || !c.isAdminClaim()) continue;
            Claim.Corner corner = c.getExactCorner(pos);
            if (corner != null) {
                session.startResize(c.getId(), corner);
                if (DenialThrottle.shouldSendTool(player.getUUID())) {
                    MessageUtil.send(player, "selection.resize_mode_started", c,
                            Map.of("corner_name", corner.name(), "corner_x", String.valueOf(pos.getX()), "corner_z", String.valueOf(pos.getZ())));
                }
                BorderVisualizer.showFirstCornerGlow(player, pos, world, session);
                return InteractionResult.SUCCESS;
            }
        }

        if (session.hasFirstPos()) {
            // Unlike the player tool, a pending first corner is completed before the inspect
            // check, so the second corner may land inside another claim.
            return finishNewClaim(player, world, pos, worldKey, dm, session, claims, sessions, player.getUUID(), true);
        }

        // Clicking inside a claim owned by someone else inspects it instead of starting a selection
        Optional<Claim> existing = claims.getClaimAt(worldKey, pos);
        // Clicking inside the player's own claim away from a corner starts a new selection here
        // rather than inspecting it.
        if (existing.isPresent() && !existing.get().getOwnerUuid().equals(player.getUUID())) {
            return ClaimEventHandler.handleInspect(player, world, pos, worldKey, dm);
        }

        session.setFirstPos(pos);
        // The admin-or-player decision in finishNewClaim comes from its isAdmin argument, which is
        // set by the calling entry point.
        session.setAdminClaimMode(true);
        BorderVisualizer.showFirstCornerGlow(player, pos, world, session);
        if (DenialThrottle.shouldSendTool(player.getUUID())) {
            MessageUtil.send(player, "selection.first_corner_set",
                    Map.of("corner_x", String.valueOf(pos.getX()), "corner_z", String.valueOf(pos.getZ())));
        }
        return InteractionResult.SUCCESS;
    }

    // ─── Finish new claim creation ────────────────────────────────────────────

    private static InteractionResult finishNewClaim(ServerPlayer player, ServerLevel world,
                                                     BlockPos pos, String worldKey, ClaimDataManager dm,
                                                     ClaimSession session, ClaimManager claims,
                                                     ClaimSessionManager sessions, UUID ownerUuid,
                                                     boolean isAdmin) {
        BlockPos first = session.getFirstPos();
        ClaimConfig cfg = Claimmod.getConfig();

        // Width and depth count both corner blocks. For example, corners at x 10 and 14 and z 0
        // and 2 give width 5, depth 3 and area 15.
        int width  = Math.abs(pos.getX() - first.getX()) + 1;
        int depth  = Math.abs(pos.getZ() - first.getZ()) + 1;
        int area   = width * depth;

        // Admin claims bypass size limits and overlap restrictions
        if (!isAdmin) {
            // Size restrictions (player claims only)
            if (area < cfg.getMinClaimArea()) {
                MessageUtil.send(player, "selection.too_small",
                        Map.of("area", String.valueOf(area), "min_area", String.valueOf(cfg.getMinClaimArea())));
                return InteractionResult.FAIL;
            }
            // A configured maximum of 0 or less means there is no upper size limit.
            if (cfg.getMaxClaimArea() > 0 && area > cfg.getMaxClaimArea()) {
                MessageUtil.send(player, "selection.too_large",
                        Map.of("area", String.valueOf(area), "max_area", String.valueOf(cfg.getMaxClaimArea())));
                return InteractionResult.FAIL;
            }
            // Claim blocks check (player claims only)
            int available = ClaimBlockManager.getAvailableBlocks(player, claims);
            // The full area must fit inside the player's available claim blocks. For example, an
            // area of 15 with 12 available is refused.
            if (available < area) {
                MessageUtil.send(player, "selection.not_enough_claim_blocks",
                        Map.of("area", String.valueOf(area), "available", String.valueOf(available)));
                return InteractionResult.FAIL;
            }
            // Overlap check (player claims only)
            if (claims.overlapsExistingClaim(worldKey, first.getX(), first.getZ(), pos.getX(), pos.getZ(), null)) {
                // The overlap check ran with a null excluded id, because the new claim is not yet
                // in the manager to be confused with itself.
                MessageUtil.send(player, "selection.overlaps_existing",
                        Map.of("first_x", String.valueOf(first.getX()), "first_z", String.valueOf(first.getZ()), "second_x", String.valueOf(pos.getX()), "second_z", String.valueOf(pos.getZ())));
                return InteractionResult.FAIL;
            }
        }

        String ownerDisplayName = isAdmin ? "Server Admin" : player.getName().getString();
        // The corners are passed in the order they were clicked, not sorted into min and max.
        Claim newClaim = new Claim(ownerUuid, ownerDisplayName,
                worldKey, first.getX(), first.getZ(), pos.getX(), pos.getZ());

        if (isAdmin) {
            newClaim.setAdminClaim(true);
            newClaim.setPriority(cfg.getAdminClaimDefaultPriority()); // Default priority for admin claims
        }

        // The claim is added to memory before it is saved; saveClaim locates the dimension folder
        // from the claim's world key.
        claims.addClaim(newClaim);
        dm.saveClaim(newClaim);
        session.reset();

        // border_seconds is only a value inserted into the message text; how long the border is
        // shown is decided inside BorderVisualizer.
        MessageUtil.send(player, "selection.claim_created", newClaim, Map.of("border_seconds", "10", "claim_type", isAdmin ? "Admin claim" : "Claim"));
        // Show full border outline
        BorderVisualizer.showTemporaryBorder(player, newClaim, world, sessions.getOrCreate(player.getUUID()));
        return InteractionResult.SUCCESS;
    }

    // ─── Resize a claim ───────────────────────────────────────────────────────

    private static InteractionResult doResize(ServerPlayer player, ServerLevel world,
                                               BlockPos pos, String worldKey, ClaimDataManager dm,
                                               ClaimSession session, ClaimManager claims,
                                               ClaimSessionManager sessions) {
        // The target claim may have been deleted between the two clicks. In that case resize mode
        // ends and the click fails.
        Optional<Claim> claimOpt = claims.getClaimById(session.getTargetClaimId());
        if (claimOpt.isEmpty()) {
            session.reset();
            if (DenialThrottle.shouldSendTool(player.getUUID())) {
                MessageUtil.send(player, "selection.resize_claim_gone");
            }
            return InteractionResult.FAIL;
        }

        Claim claim = claimOpt.get();
        Claim.Corner corner = session.getTargetCorner();

        // Build updated coords
        int newMinX = claim.getMinX(), newMinZ = claim.getMinZ();
        int newMaxX = claim.getMaxX(), newMaxZ = claim.getMaxZ();
        // Only the two coordinates belonging to the dragged corner change, and each is clamped
        // against the opposite edge so the box cannot turn inside out. For example, with a claim
        // spanning x 0..10 and z 0..10, dragging MIN_MIN to (15, 4) gives minX = min(15, 10) = 10
        // and minZ = 4.
        switch (corner) {
            case MIN_MIN -> { newMinX = Math.min(pos.getX(), claim.getMaxX()); newMinZ = Math.min(pos.getZ(), claim.getMaxZ()); }
            case MAX_MIN -> { newMaxX = Math.max(pos.getX(), claim.getMinX()); newMinZ = Math.min(pos.getZ(), claim.getMaxZ()); }
            case MIN_MAX -> { newMinX = Math.min(pos.getX(), claim.getMaxX()); newMaxZ = Math.max(pos.getZ(), claim.getMinZ()); }
            case MAX_MAX -> { newMaxX = Math.max(pos.getX(), claim.getMinX()); newMaxZ = Math.max(pos.getZ(), claim.getMinZ()); }
        }

        ClaimConfig cfg = Claimmod.getConfig();

        // Validation for new size
        int newArea = (newMaxX - newMinX + 1) * (newMaxZ - newMinZ + 1);
        int oldArea = claim.getArea();
        // extra is negative when the claim shrinks, and zero when the size is unchanged.
        int extra   = newArea - oldArea;

        // Admin claims bypass restrictions
        if (!claim.isAdminClaim()) {
            if (newArea < cfg.getMinClaimArea()) {
                MessageUtil.send(player, "selection.too_small", Map.of("area", String.valueOf(newArea), "min_area", String.valueOf(cfg.getMinClaimArea())));
                // Every failed check ends resize mode, so the player has to click the corner again
                // to retry.
                session.reset();
                return InteractionResult.FAIL;
            }
            if (cfg.getMaxClaimArea() > 0 && newArea > cfg.getMaxClaimArea()) {
                MessageUtil.send(player, "selection.too_large", Map.of("area", String.valueOf(newArea), "max_area", String.valueOf(cfg.getMaxClaimArea())));
                session.reset();
                return InteractionResult.FAIL;
            }
            // Only growth costs claim blocks. For example, going from 10x10 to 12x10 needs 20
            // available blocks, while shrinking skips the balance check.
            if (extra > 0) {
                int available = ClaimBlockManager.getAvailableBlocks(player, claims);
                if (available < extra) {
                    MessageUtil.send(player, "selection.not_enough_claim_blocks", Map.of("area", String.valueOf(extra), "available", String.valueOf(available)));
                    session.reset();
                    return InteractionResult.FAIL;
                }
            }
            // The claim's own id is excluded, so the resized box is not reported as overlapping
            // its current self.
            if (claims.overlapsExistingClaim(claim.getWorldKey(), newMinX, newMinZ, newMaxX, newMaxZ, claim.getId())) {
                MessageUtil.send(player, "selection.resize_overlaps", claim);
                session.reset();
                return InteractionResult.FAIL;
            }
        }

        claim.moveCorner(corner, pos.getX(), pos.getZ());
        // Reindexing after the move keeps position lookups such as getClaimAt consistent with the
        // new bounds before the claim is saved.
        claims.reindexClaim(claim);
        dm.saveClaim(claim);
        session.reset();

        MessageUtil.send(player, "selection.claim_resized", claim, Map.of("border_seconds", "10"));
        // Show full border outline
        BorderVisualizer.showTemporaryBorder(player, claim, world, sessions.getOrCreate(player.getUUID()));
        return InteractionResult.SUCCESS;
    }
}
