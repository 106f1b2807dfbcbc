/*
 * Holds one player's claim-editing state: selecting a first corner, or resizing a target claim at
 * a chosen corner, plus a timed border-visualization window and an admin-claim toggle. A session
 * starts in SELECTING, startResize switches it to RESIZING, and reset returns it to SELECTING
 * while clearing the position, target, timer and admin flag.
 */
package me.andy.claimmod.claim;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public class ClaimSession {
    private final UUID playerUuid;
    private Mode mode;
    private BlockPos firstPos;
    private UUID targetClaimId;
    private Claim.Corner targetCorner;

    public enum Mode { SELECTING, RESIZING }

    // Border visualization state (per player).
    private long borderVisualizationStart = 0;
    /**
     * Window length in milliseconds, which isBorderVisualizationActive compares against the
     * elapsed wall-clock time.
     */
    private static final long BORDER_VISUALIZATION_DURATION = 10000; // ms
    /**
     * Keeps border positions in the order they were added.
     */
    public final Set<BlockPos> sentBorderBlocks = new LinkedHashSet<>();

    // Admin claim mode.
    private boolean adminClaimMode = false;

    public ClaimSession(UUID playerUuid) {
        this.playerUuid = playerUuid;
        this.mode = Mode.SELECTING;
    }

    public boolean hasFirstPos() { return firstPos != null; }
    public BlockPos getFirstPos() { return firstPos; }
    public void setFirstPos(BlockPos pos) { this.firstPos = pos; }

    public void startResize(UUID claimId, Claim.Corner corner) {
        this.mode = Mode.RESIZING;
        this.targetClaimId = claimId;
        this.targetCorner = corner;
    }

    public boolean isResizing() { return mode == Mode.RESIZING; }
    public UUID getTargetClaimId() { return targetClaimId; }
    public Claim.Corner getTargetCorner() { return targetCorner; }

    public void startBorderVisualization() {
        this.borderVisualizationStart = System.currentTimeMillis();
    }

    public boolean isBorderVisualizationActive() {
        // Zero means not started; the field default, clearBorderVisualization and reset all set
        // it. If started at time t, this returns true at t+9999 ms and false from t+10000.
        if (borderVisualizationStart == 0) return false;
        return System.currentTimeMillis() - borderVisualizationStart < BORDER_VISUALIZATION_DURATION;
    }

    public void clearBorderVisualization() {
        this.borderVisualizationStart = 0;
    }

    public boolean isAdminClaimMode() { return adminClaimMode; }
    public void setAdminClaimMode(boolean enabled) { this.adminClaimMode = enabled; }

    public UUID getPlayerUuid() { return playerUuid; }
    public Mode getMode() { return mode; }

    public void reset() {
        this.mode = Mode.SELECTING;
        this.firstPos = null;
        this.targetClaimId = null;
        this.targetCorner = null;
        this.borderVisualizationStart = 0;
        this.adminClaimMode = false;
    }
}
