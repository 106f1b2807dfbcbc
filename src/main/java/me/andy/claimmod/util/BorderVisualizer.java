package me.andy.claimmod.util;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimSession;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sends per-block fake packets so the server world is never touched.
 *
 * Border markers depend on the player's relationship to the claim:
 *   owner/co-owner  → glowstone corners, gold block edges
 *   trusted player  → sea lantern corners, lapis edges
 *   stranger        → shroomlight corners, iron block edges
 * Edge markers are placed every borderSpacing blocks on the surface closest
 * to the player's eye level.
 *
 * Entry points:
 *   showFirstCornerGlow()  — glowstone marker placed the moment the player sets corner 1
 *   showTemporaryBorder()  — draws the role-aware border and starts the visualization timer
 *   hideBorderIfExpired()  — reverts the border once the visualization is no longer active
 *   revokeAll()            — restores the real blocks for every fake block sent
 */
public final class BorderVisualizer {

    // How many blocks above and below the player's eye level to scan for a surface
    private static final int VIEW_RANGE = 20;

    private BorderVisualizer() {}

    /**
     * Describes the relationship between the observing player and the claim.
     */
    public enum ViewerRole {
        /** The player is the primary owner or a co-owner of the claim. */
        OWNER,
        /** The player has been explicitly trusted by an owner. */
        TRUSTED,
        /** The player has no special relationship to the claim. */
        STRANGER,
    }

    /**
     * Clears any previously sent fake blocks and shows a glowstone marker on
     * the surface of the given (x, z) column.
     * Called the instant the player sets their first corner so they get
     * immediate feedback before they have picked the second corner.
     */
    public static void showFirstCornerGlow(ServerPlayer player, BlockPos raw,
                                           ServerLevel level, ClaimSession session) {
        // Any border still showing is reverted before the single marker is drawn, so only the new
        // marker stays visible.
        revokeAll(player, level, session);
        BlockPos surface = getClosestSurface(raw.getX(), raw.getZ(), player, level);
        sendFake(player, surface, Blocks.GLOWSTONE.defaultBlockState(), level, session);
    }

    /**
     * Shows the claim border so the player can immediately see its extents,
     * and starts the visualization-active flag so hideBorderIfExpired()
     * removes it once the visualization expires.
     */
    public static void showTemporaryBorder(ServerPlayer player, Claim claim,
                                           ServerLevel level, ClaimSession session) {
        // Restoring the old markers first keeps their positions from being dropped from
        // sentBorderBlocks, which would leave them stuck on the client.
        revokeAll(player, level, session);
        drawBorder(player, claim, level, session);
        // The timer starts after drawing, so it covers the blocks just sent.
        session.startBorderVisualization();
    }


    /**
     * Reverts the fake border blocks once the session's visualization is no
     * longer active.
     */
    public static void hideBorderIfExpired(ServerPlayer player, ClaimSession session,
                                           ServerLevel level) {
        // Nothing is reverted while the timer runs. Once it has expired, the block list and the
        // flag are both cleared.
        if (session.isBorderVisualizationActive()) return;
        if (!session.sentBorderBlocks.isEmpty()) {
            session.clearBorderVisualization();
            revokeAll(player, level, session);
        }
    }


    /**
     * Sends real block data back to the player for every fake block we sent,
     * reverting the visual effect without touching the actual world.
     * Only tracked positions are affected.
     */
    public static void revokeAll(ServerPlayer player, ServerLevel level,
                                 ClaimSession session) {
        // Each position is resent with the world's current state, so real changes made since the
        // fake was sent show up too.
        for (BlockPos pos : session.sentBorderBlocks) {
            player.connection.send(
                new ClientboundBlockUpdatePacket(pos, level.getBlockState(pos)));
        }
        // The list is cleared only after every position has been resent.
        session.sentBorderBlocks.clear();
    }


    // ════════════════════════════════════════════════════════════════════════
    // Internal helpers
    // ════════════════════════════════════════════════════════════════════════

    /**
     * Iterates over the full perimeter, snapping corners and edge markers
     * to the surface and sending fake block packets.
     *
     * Colour scheme by role:
     *   OWNER   → corners: GLOWSTONE     edges: GOLD_BLOCK
     *   TRUSTED → corners: SEA_LANTERN   edges: LAPIS_BLOCK
     *   STRANGER→ corners: SHROOMLIGHT   edges: IRON_BLOCK
     *
     * Corners are always drawn as the brightest/most distinct block for that
     * role so they are visible even from a distance.
     */
    public static void drawBorder(ServerPlayer player, Claim claim,
                                   ServerLevel level, ClaimSession session) {
        // Co-owners get the OWNER colours. Anyone who passes neither check gets the STRANGER
        // colours.
        ViewerRole role     = resolveRole(player, claim);
        int        spacing  = Claimmod.getConfig().getBorderSpacing();

        int x1 = claim.getMinX(), z1 = claim.getMinZ();
        int x2 = claim.getMaxX(), z2 = claim.getMaxZ();

        // ── 4 corners — always glowing, role-specific ────────────────────
        placeSurface(player, x1, z1, level, session, cornerBlock(role));
        placeSurface(player, x2, z1, level, session, cornerBlock(role));
        placeSurface(player, x1, z2, level, session, cornerBlock(role));
        placeSurface(player, x2, z2, level, session, cornerBlock(role));

        // ── edge dots — fill each side at borderSpacing intervals ─────────
        BlockState edge = edgeBlock(role);
        // Edge dots fall strictly between the corners. With x1 = 0, x2 = 10 and spacing 4, dots go
        // at x = 4 and 8. Spacing must be at least 1, or the loop never advances.
        for (int x = x1 + spacing; x < x2; x += spacing) {
            placeSurface(player, x, z1, level, session, edge);
            placeSurface(player, x, z2, level, session, edge);
        }
        for (int z = z1 + spacing; z < z2; z += spacing) {
            placeSurface(player, x1, z, level, session, edge);
            placeSurface(player, x2, z, level, session, edge);
        }
    }

    /**
     * Determines the role in the claim this player occupies.
     * Co-owners receive the same visual as the primary owner.
     */
    private static ViewerRole resolveRole(ServerPlayer player, Claim claim) {
        if (claim.isCoOwner(player.getUUID()))         return ViewerRole.OWNER;
        if (claim.isTrusted(player.getUUID()))         return ViewerRole.TRUSTED;
        return ViewerRole.STRANGER;
    }

    /**
     * Corner block for each role.
     * Chosen to stand out clearly against typical terrain surfaces.
     */
    private static BlockState cornerBlock(ViewerRole role) {
        return switch (role) {
            case OWNER   -> Blocks.GLOWSTONE.defaultBlockState();
            case TRUSTED -> Blocks.SEA_LANTERN.defaultBlockState();
            case STRANGER-> Blocks.SHROOMLIGHT.defaultBlockState();
        };
    }

    /**
     * Edge-dot block for each role.
     * Different from the corner so the eye can distinguish owner vs trusted vs
     * stranger borders even at a glance along the perimeter.
     */
    private static BlockState edgeBlock(ViewerRole role) {
        return switch (role) {
            case OWNER   -> Blocks.GOLD_BLOCK.defaultBlockState();
            case TRUSTED -> Blocks.LAPIS_BLOCK.defaultBlockState();
            case STRANGER-> Blocks.IRON_BLOCK.defaultBlockState();
        };
    }

    /** Sends a fake block packet for a border block at the snapped surface level. */
    private static void placeSurface(ServerPlayer player, int x, int z,
                                     ServerLevel level, ClaimSession session,
                                     BlockState visual) {
        sendFake(player, getClosestSurface(x, z, player, level), visual, level, session);
    }

    /**
     * Sends a single fake block packet and records the position so it can be
     * reverted later.  Skips sending if the real block already matches to avoid
     * redundant packets.
     */
    private static void sendFake(ServerPlayer player, BlockPos pos,
                                 BlockState visual, ServerLevel level,
                                 ClaimSession session) {
        // The position is recorded even when no packet goes out. revokeAll then just resends the
        // real state, which the client already shows.
        if (!level.getBlockState(pos).equals(visual)) {
            player.connection.send(new ClientboundBlockUpdatePacket(pos, visual));
        }
        session.sentBorderBlocks.add(pos);
    }

    /**
     * Scans from VIEW_RANGE above the player's eye level down to VIEW_RANGE
     * below for the non-air block with air above it that is closest to eye
     * level, guaranteeing a visible face.  Falls back to the player's eye
     * level if nothing is found.
     */
    private static BlockPos getClosestSurface(int x, int z, ServerPlayer player, ServerLevel level) {
        // The cast truncates toward zero, not down. An eye height of 64.9 gives 64, but -3.4 gives
        // -3.
        int eyeY = (int) player.getEyeY();
        // The scan window is clamped to the level's height range, so near the build limits it can
        // be shorter than 2 × VIEW_RANGE + 1 blocks.
        int minY = Math.max(level.getMinY(),    eyeY - VIEW_RANGE);
        int maxY = Math.min(level.getMaxY() - 1, eyeY + VIEW_RANGE);

        BlockPos best     = null;
        int      bestDist = Integer.MAX_VALUE;

        // The scan runs top-down and only a strictly smaller distance replaces the best. On a tie
        // the higher surface wins: with eyeY 70 and surfaces at 72 and 68, 72 is chosen.
        for (int y = maxY; y >= minY; y--) {
            BlockPos c = new BlockPos(x, y, z);
            if (!level.getBlockState(c).isAir()               // this block is not air
             && level.getBlockState(c.above()).isAir()) {     // block above is air
                int dist = Math.abs(y - eyeY);
                if (dist < bestDist) { bestDist = dist; best = c; }
            }
        }
        // The fallback position may be air, so the marker then shows floating at eye level.
        return best != null ? best : new BlockPos(x, eyeY, z);
    }
}
