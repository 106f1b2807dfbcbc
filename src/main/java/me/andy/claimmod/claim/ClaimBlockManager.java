package me.andy.claimmod.claim;

import me.andy.claimmod.Claimmod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * Manages claim blocks as a Scoreboard objective so they persist across restarts.
 *
 * Objective  : claimblocks  (INTEGER, name "Claim Blocks")
 *
 * ### Accrual rule
 * Online players earn 50 blocks per hour of wall-clock time.
 *
 * ### Starting balance
 * New players receive the configured starting balance the first time
 * {@link #getBlocks} is called for them. This uses
 * {@link net.minecraft.world.scores.Scoreboard#getPlayerScoreInfo} to check
 * whether a score entry already exists before creating one with the starting
 * balance – this correctly handles the case where the balance is exactly 0.
 * The starting balance is read from {@link me.andy.claimmod.config.ClaimConfig}
 * via {@link me.andy.claimmod.config.ClaimConfig#getStartingClaimBlocks()}.
 *
 * ### API
 *  - {@link #getBlocks(ServerPlayer)} reads the score info to detect new players
 *  - {@link #setBlocks(ServerPlayer, int)} sets the score
 */
public final class ClaimBlockManager {

    private ClaimBlockManager() {}

    public static final String OBJECTIVE_NAME    = "claimblocks";
    public static final String OBJECTIVE_DISPLAY = "Claim Blocks";

    /** Claim blocks awarded per accrual interval. */
    public static final int  BLOCKS_PER_HOUR      = 50;

    /** Milliseconds between accrual ticks (1 hour). */
    public static final long ACCRUAL_INTERVAL_MS  = 60L * 60L * 1000L;

    // ── Scoreboard helpers ────────────────────────────────────────────────────

    private static Scoreboard scoreboard(MinecraftServer server) {
        return server.getScoreboard();
    }

    /**
     * The objective is created lazily on first use and lives in the server scoreboard, so balances
     * persist with the world save.
     */
    public static Objective getOrCreateObjective(MinecraftServer server) {
        Scoreboard sb  = scoreboard(server);
        Objective  obj = sb.getObjective(OBJECTIVE_NAME);
        if (obj == null) {
            obj = sb.addObjective(
                    OBJECTIVE_NAME,
                    ObjectiveCriteria.DUMMY,
                    Component.literal(OBJECTIVE_DISPLAY),
                    ObjectiveCriteria.RenderType.INTEGER,
                    false, null
            );
        }
        return obj;
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Returns the player's current claim block balance.
     *
     * If the player has no score entry yet (i.e. this is their first time
     * being queried), a new entry is created with the configured starting
     * balance. This correctly handles a configured balance of 0 — we check
     * score-entry existence, not the returned value, to decide whether to seed.
     */
    public static int getBlocks(ServerPlayer player) {
        var server = player.level().getServer();
        // Without a server, 0 is returned and nothing is created.
        if (server == null) return 0;
        Objective   obj   = getOrCreateObjective(server);
        Scoreboard  sb    = scoreboard(server);

        // Check existence first — null means the player has never been tracked
        var info    = sb.getPlayerScoreInfo(player, obj);
        boolean isNew = (info == null);

        ScoreAccess score = sb.getOrCreatePlayerScore(player, obj);
        if (isNew) {
            // Requires the config to be loaded. A configured balance of 0 is still written, so the
            // player is no longer new.
            int starting = Claimmod.getConfig().getStartingClaimBlocks();
            score.set(starting);
        }
        return score.get();
    }

    public static void setBlocks(ServerPlayer player, int amount) {
        var server = player.level().getServer();
        if (server == null) return;
        scoreboard(server)
                .getOrCreatePlayerScore(player, getOrCreateObjective(server))
                .set(Math.max(0, amount));
    }

    public static void giveBlocks(ServerPlayer player, int amount) {
        // May seed the starting balance before adding to it. Very large amounts can overflow int.
        setBlocks(player, getBlocks(player) + amount);
    }

    public static void takeBlocks(ServerPlayer player, int amount) {
        setBlocks(player, Math.max(0, getBlocks(player) - amount));
    }

    /**
     * Returns the configured starting claim block balance.
     */
    public static int getStartingBlocks() {
        return Claimmod.getConfig().getStartingClaimBlocks();
    }

    public static int getAvailableBlocks(ServerPlayer player, ClaimManager claims) {
        // Balance minus total claimed area, floored at 0. For example, 500 blocks with 300 claimed
        // leaves 200.
        return Math.max(0, getBlocks(player) - claims.getTotalBlocksClaimedBy(player.getUUID()));
    }

    // ── Hourly accrual ────────────────────────────────────────────────────────

    /** Wall-clock time (ms) at which the last accrual was applied; -1 until the first call. */
    private static long lastAccrualMs = -1L;

    /**
     * Distributes BLOCKS_PER_HOUR to every online player once per hour,
     * measured with System.currentTimeMillis().
     */
    public static void maybeAccrue(MinecraftServer server) {
        long now = System.currentTimeMillis();
        if (lastAccrualMs < 0) {
            // First call after server start — establish baseline without awarding blocks
            lastAccrualMs = now;
            return;
        }
        // With a 60-minute interval, a call at 59 minutes awards nothing, and the first call at or
        // after 60 minutes awards.
        if (now - lastAccrualMs < ACCRUAL_INTERVAL_MS) return;

        // The timer restarts from the actual call time rather than advancing by one interval, so
        // late calls push later awards back. Anyone online at that moment gets the full amount,
        // however long they have been connected.
        lastAccrualMs = now;

        var players = server.getPlayerList().getPlayers();
        for (ServerPlayer player : players) giveBlocks(player, BLOCKS_PER_HOUR);

        Claimmod.LOGGER.debug("ClaimMod: awarded {} claim blocks to {} online players.",
                BLOCKS_PER_HOUR, server.getPlayerList().getPlayerCount());
    }
}
