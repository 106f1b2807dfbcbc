package me.andy.claimmod.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player denial message cooldown tracker.
 *
 * Two separate throttle categories:
 *
 * 1. DENIAL_MS (5 s) — general action denial messages.
 *    When the same player tries to break 50 blocks in a protected zone only
 *    the first attempt within each 5-second window prints a chat message.
 *
 * 2. TOOL_MS (10 s) — tool messages.
 *    A longer window so that tool messages don't spam chat.
 *
 * All state is ephemeral (in-memory ConcurrentHashMap); remove() clears a
 * player's state so they start with a clean slate.
 */
public final class DenialThrottle {

    private DenialThrottle() {}

    // ── Cooldown durations ────────────────────────────────────────────────
    private static final long DENIAL_MS = 5_000L;   // 5 seconds
    private static final long TOOL_MS   = 10_000L;  // 10 seconds

    // ── Per-player expiry timestamps ──────────────────────────────────────
    private static final Map<UUID, Long> denialExpiry = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> toolExpiry   = new ConcurrentHashMap<>();

    // ════════════════════════════════════════════════════════════════════════
    // Public API
    // ════════════════════════════════════════════════════════════════════════

    /**
     * Returns {@code true} if this player may receive a block-action denial
     * message now (i.e. their 5-second window has expired).
     * If {@code true} is returned, the window is immediately reset to start
     * a new cooldown.
     */
    public static boolean shouldSendDenial(UUID playerUuid) {
        return shouldSend(playerUuid, denialExpiry, DENIAL_MS);
    }

    /**
     * Returns {@code true} if this player may receive a tool message now
     * (i.e. their 10-second window has expired).
     * If {@code true} is returned, the window is immediately reset.
     */
    public static boolean shouldSendTool(UUID playerUuid) {
        return shouldSend(playerUuid, toolExpiry, TOOL_MS);
    }

    /**
     * Clears all cooldown state for the player.
     */
    public static void remove(UUID playerUuid) {
        // After removal, the next call for this player is treated as the first one and returns
        // true.
        denialExpiry.remove(playerUuid);
        toolExpiry.remove(playerUuid);
    }

    // ════════════════════════════════════════════════════════════════════════
    // Internal
    // ════════════════════════════════════════════════════════════════════════

    private static boolean shouldSend(UUID uuid,
                                      Map<UUID, Long> map,
                                      long cooldownMs) {
        // Wall-clock time is used, so changing the system clock shifts every open window.
        long now      = System.currentTimeMillis();
        Long expiry   = map.get(uuid);
        // A suppressed call does not extend the window. A denial at t = 1000 sets the expiry to
        // 6000; calls before 6000 return false, and a call at exactly 6000 returns true.
        if (expiry != null && now < expiry) {
            return false;   // still within the cooldown window
        }
        // The read and this write are separate map calls. Two calls for the same player at the
        // same moment can both return true.
        map.put(uuid, now + cooldownMs);
        return true;
    }
}
