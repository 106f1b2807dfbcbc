/*
 * Registers the /claim command tree with Brigadier through the Fabric command registration event
 * and implements every subcommand as a private static handler that returns 1 when it acts and 0
 * when it refuses or fails. Most player handlers locate the claim under the executor from the full
 * world key and block position, check ownership, trust tier or permission nodes, change the Claim
 * and then call saveClaim. Owner transfer, abandon-all and admin deletes take two calls: the first
 * stores a timestamp (and a target) in static maps keyed by the executor's UUID, and a repeat
 * within CONFIRM_MS completes the action. Claim block balances live in a scoreboard objective, so
 * players who are offline are resolved from claim owner and trust records and their scores are
 * read or written by name. The bypass set is state held here, read by kick and abandon and exposed
 * through the public isBypassing.
 */
package me.andy.claimmod.commands;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import it.unimi.dsi.fastutil.objects.ReferenceLinkedOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimBlockManager;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.claim.ClaimSession;
import me.andy.claimmod.compat.BasicsModCompat;
import me.andy.claimmod.config.ClaimConfig;
import me.andy.claimmod.data.ClaimDataManager;
import me.andy.claimmod.network.ClaimNetworkHandler;
import me.andy.claimmod.permissions.ClaimPermissions;
import me.andy.claimmod.util.BorderVisualizer;
import me.andy.claimmod.util.MessageUtil;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ReadOnlyScoreInfo;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;

/**
 * Registers and handles all /claim command subcommands.
 */
public class ClaimCommands {

    /**
     * UUIDs of players who turned bypass on with /claim bypass; toggleBypass is the only code here
     * that adds or removes entries. The set is a plain in-memory static, so nothing in this class
     * writes it anywhere, and it starts empty each time the class is loaded.
     */
    private static final Set<UUID> bypassPlayers = new HashSet<>();
    /**
     * Maps a player's UUID to the System.currentTimeMillis() of their first /claim abandonall.
     * Entries are removed only when a confirmation succeeds; an old entry that has outlived
     * CONFIRM_MS simply fails the time check on the next call and is overwritten with a fresh
     * timestamp.
     */
    private static final Map<UUID, Long> abandonAllPending = new HashMap<>();
    /**
     * First-call timestamps for /claim owner, keyed by the executing owner's UUID; it is read
     * together with ownerTransferTarget and both entries are removed only when the transfer
     * completes.
     */
    private static final Map<UUID, Long> ownerTransferPending = new HashMap<>();
    /**
     * The target UUID named on the first /claim owner call; the second call must name the same
     * online player, otherwise it is treated as a new first call and both maps are overwritten.
     */
    private static final Map<UUID, UUID> ownerTransferTarget = new HashMap<>();
    /**
     * First-call timestamps for admin claim deletion. Both adminAbandonById (delete by claim UUID)
     * and the bypass branch of abandonClaim (delete the claim being stood in) read and write this
     * map, so the two paths share one pending confirmation per admin.
     */
    private static final Map<UUID, Long> adminDeletePending = new HashMap<>();
    /**
     * Claim ids paired with adminDeletePending. Both delete paths store a claim id here, so a
     * confirmation begun through one path is completed by the other when it targets the same claim
     * inside the time window.
     */
    private static final Map<UUID, UUID> adminDeleteTarget = new HashMap<>();
    /**
     * Confirmation window in milliseconds, compared as now - pending <= CONFIRM_MS, so the
     * boundary itself still confirms. Example: a first call at t=1000 confirms on a second call at
     * t=21000 (difference 20000), but a second call at t=21001 starts a new confirmation instead.
     */
    private static final long CONFIRM_MS = 20_000;

    /** Returns true if the player currently has admin bypass enabled. */
    public static boolean isBypassing(UUID uuid) {
        // Reports membership of the bypass set only; it does not recheck any permission node, so
        // abandonClaim pairs it with a hasAdmin check of its own while kickFromClaim uses it
        // alone.
        return bypassPlayers.contains(uuid);
    }

    // =========================================================================
    // OFFLINE PLAYER RESOLUTION
    // =========================================================================

    /**
     * Resolved player info — either an online ServerPlayer or an offline UUID.
     * Offline resolution can find any player who:
     *   - Has trust on ANY claim (by name stored in trust lists)
     *   - Owns ANY claim (property owner)
     *   - Is currently online
     */
    record ResolvedPlayer(UUID uuid, String name, ServerPlayer player) {
        /**
         * A null player means the record came from claim data rather than the online list; callers
         * then fall back to name-based scoreboard access, which is why the name stored here
         * matters.
         */
        boolean isOnline() { return player != null; }
    }

    /**
     * Resolves a player by name — online first, then by searching claim trust/owner
     * lists. Returns null if no source matches.
     */
    private static ResolvedPlayer resolvePlayer(MinecraftServer srv, String name) {
        // 1. Check online players first
        ServerPlayer online = srv.getPlayerList().getPlayerByName(name);
        // Online players take precedence, and the name stored is the server's own spelling of it
        // rather than the text that was typed.
        if (online != null)
            return new ResolvedPlayer(online.getUUID(), online.getName().getString(), online);

        // 2. Search all claims for trust entries or ownership
        ClaimDataManager dm = Claimmod.getDataManager();
        // With no data manager the claim search is skipped entirely and the method falls through
        // to return null.
        if (dm != null) {
            // Claims are scanned in whatever order getAllClaims yields and the first hit wins;
            // within one claim the trust lookup is tried before the owner comparison. A trust hit
            // keeps the name as typed, while an owner hit uses the stored owner name, so typing
            // "steve" against owner "Steve" yields the record name "Steve" but a trust hit would
            // keep "steve".
            for (Claim c : dm.getClaims().getAllClaims()) {
                UUID found = c.getTrustedUuidByName(name);
                if (found != null) return new ResolvedPlayer(found, name, null);
                // Owner names are compared ignoring case, so any capitalisation of a stored owner
                // name resolves to that owner's UUID.
                if (c.getOwnerName().equalsIgnoreCase(name))
                    return new ResolvedPlayer(c.getOwnerUuid(), c.getOwnerName(), null);
            }
        }
        // Reached when no online player, trust entry or owner name matches; every caller reports
        // target_not_found in that case.
        return null;
    }

    // =========================================================================
    // TAB SUGGESTION PROVIDERS
    // =========================================================================

    private static final SuggestionProvider<CommandSourceStack> ONLINE_PLAYERS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    ctx.getSource().getServer().getPlayerList().getPlayers().stream()
                            .map(p -> p.getName().getString()).toList(), builder);

    /**
     * Suggestions are the lowercase enum constant names, the same spelling that flagInfo prints
     * and places in its clickable commands and that the per-flag permission nodes are built from.
     */
    private static final SuggestionProvider<CommandSourceStack> FLAG_NAMES =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    Arrays.stream(ClaimFlag.values()).map(f -> f.name().toLowerCase()).toList(), builder);

    /** Suggests loaded world names in short form (e.g. terralith for minecraft:terralith). */
    private static final SuggestionProvider<CommandSourceStack> WORLD_SHORT_NAMES =
            (ctx, builder) -> {
                // Builds the short-name list fresh on every tab completion, so it follows
                // whichever levels the server has loaded at that moment.
                List<String> shorts = new ArrayList<>();
                for (ServerLevel level : ctx.getSource().getServer().getAllLevels()) {
                    String full = level.dimension().identifier().toString();
                    // The limit of 2 splits only at the first colon: "minecraft:the_nether"
                    // becomes "the_nether", while a key with no colon is offered whole.
                    // resolveWorldKey splits the same way, so every suggestion resolves back to
                    // its full key.
                    String[] parts = full.split(":", 2);
                    String path = (parts.length > 1) ? parts[1] : parts[0];
                    shorts.add(path);
                }
                // Brigadier filters the list against what the player has already typed; duplicates
                // from two namespaces sharing a path appear as the same text.
                return SharedSuggestionProvider.suggest(shorts, builder);
            };

    // =========================================================================
    // REGISTRATION
    // =========================================================================

    public static void register() {
        // register only hooks the event; the command tree below is built inside the callback each
        // time the event fires, against the dispatcher it supplies.
        CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) -> {
            // Many requires predicates admit the console (getPlayer() == null), but most handlers
            // return 0 at once without a player; only adminForceClaim and the give path continue
            // without one. Handlers repeat their permission checks, so a node being visible does
            // not guarantee the action runs: for example list admits claimmod.admin.list holders,
            // yet listClaims still demands claimmod.claim.list for the no-argument form. Bare
            // /claim shows help, and balance, bal and eco are three identical branches.
            dispatcher.register(literal("claim")
                    .executes(ctx -> showHelp(ctx.getSource()))

                    // ── Info commands ─────────────────────────────────────────
                    .then(literal("list")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.has(src.getPlayer(), "claimmod.claim.list")
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.list"))
                            .executes(ctx -> listClaims(ctx.getSource(), null))
                            .then(argument("player", StringArgumentType.word())
                                    .suggests(ONLINE_PLAYERS)
                                    .requires(src -> src.getPlayer() == null
                                            || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.list"))
                                    .executes(ctx -> listClaims(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "player")))))

                    .then(literal("info")
                            .requires(ClaimPermissions.require("claimmod.claim.info"))
                            .executes(ctx -> claimInfo(ctx.getSource())))

                    .then(literal("nearby")
                            .requires(ClaimPermissions.require("claimmod.claim.nearby"))
                            .executes(ctx -> claimNearby(ctx.getSource())))

                    .then(literal("rename")
                            .requires(ClaimPermissions.require("claimmod.claim.rename"))
                            .then(argument("name", StringArgumentType.greedyString())
                                    .executes(ctx -> renameClaim(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "name")))))

                    // ── Trust commands ────────────────────────────────────────
                    .then(literal("trust")
                            .requires(ClaimPermissions.require("claimmod.trust.full"))
                            .then(argument("player", StringArgumentType.word())
                                    .suggests(ONLINE_PLAYERS)
                                    .executes(ctx -> trustPlayer(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "player"), TrustLevel.FULL))
                                    .then(literal("coowner")
                                            .executes(ctx -> trustPlayer(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "player"), TrustLevel.CO_OWNER)))
                                    .then(literal("flags")
                                            .executes(ctx -> trustPlayer(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "player"), TrustLevel.FLAGS)))
                                    .then(literal("containers")
                                            .executes(ctx -> trustPlayer(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "player"), TrustLevel.CONTAINER)))
                                    .then(literal("traveler")
                                            .executes(ctx -> trustPlayer(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "player"), TrustLevel.TRAVELER)))))

                    .then(literal("untrust")
                            .requires(ClaimPermissions.require("claimmod.trust.untrust"))
                            .then(argument("player", StringArgumentType.word())
                                    .suggests(ONLINE_PLAYERS)
                                    .executes(ctx -> untrustPlayer(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "player")))))

                    .then(literal("trustlist")
                            .requires(ClaimPermissions.require("claimmod.trust.list"))
                            .executes(ctx -> trustList(ctx.getSource())))

                    // ── Flag commands ─────────────────────────────────────────
                    // claim flaginfo [world] — show flags, or show admin defaults if world given
                    .then(literal("flaginfo")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.has(src.getPlayer(), "claimmod.flag.view")
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.worldflags"))
                            .executes(ctx -> flagInfo(ctx.getSource()))
                            .then(argument("dimension", StringArgumentType.word())
                                    .suggests(WORLD_SHORT_NAMES)
                                    .requires(src -> src.getPlayer() == null
                                            || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.worldflags"))
                                    .executes(ctx -> {
                                        // The dimension argument is a single word; resolveWorldKey
                                        // maps a short or full name to the loaded level's
                                        // canonical key, and an unmatched name is passed on
                                        // unchanged.
                                        String raw = StringArgumentType.getString(ctx, "dimension");
                                        String resolved = resolveWorldKey(ctx.getSource(), raw);
                                        // adminWorldFlagInfo checks claimmod.admin.worldflags
                                        // again itself, so the requires predicate on this argument
                                        // node is not the only gate.
                                        return adminWorldFlagInfo(ctx.getSource(), resolved);
                                    })))
                    .then(literal("flagdetail")
                            .then(argument("flag", StringArgumentType.word())
                                    .executes(ctx -> flagDetail(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "flag")))))

                    .then(literal("flag")
                            .requires(ClaimPermissions.requireFlag())
                            .executes(ctx -> flagInfo(ctx.getSource()))
                            .then(argument("flag", StringArgumentType.word())
                                    .suggests(FLAG_NAMES)
                                    .executes(ctx -> flagInfo(ctx.getSource()))
                                    .then(argument("value", BoolArgumentType.bool())
                                            .executes(ctx -> setFlag(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "flag"),
                                                    BoolArgumentType.getBool(ctx, "value"))))))

                    .then(literal("silentflag")
                            .requires(ClaimPermissions.requireFlag())
                            .then(argument("flag", StringArgumentType.word())
                                    .suggests(FLAG_NAMES)
                                    .then(argument("value", BoolArgumentType.bool())
                                            .executes(ctx -> setFlagSilent(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "flag"),
                                                    BoolArgumentType.getBool(ctx, "value"))))))

                    // ── Ownership & abandon ───────────────────────────────────
                    .then(literal("owner")
                            .requires(ClaimPermissions.require("claimmod.claim.owner"))
                            .then(argument("player", StringArgumentType.word())
                                    .suggests(ONLINE_PLAYERS)
                                    .executes(ctx -> transferOwner(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "player")))))

                    // claim abandon — abandons claim you're standing in, or by name/ID if given
                    // If the player is in bypass mode and doesn't own the claim, requires two executions:
                    // the first shows a warning, the second (within 20s) confirms and deletes.
                    .then(literal("abandon")
                            .requires(ClaimPermissions.require("claimmod.claim.abandon"))
                            .executes(ctx -> abandonClaim(ctx.getSource(), null))
                            .then(argument("nameOrId", StringArgumentType.greedyString())
                                    .executes(ctx -> abandonClaim(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "nameOrId")))))

                    .then(literal("abandonall")
                            .requires(ClaimPermissions.require("claimmod.claim.abandon"))
                            .executes(ctx -> abandonAll(ctx.getSource())))

                    // ── Claim block balance (all aliases) ─────────────────────
                    .then(literal("balance")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.has(src.getPlayer(), "claimmod.claim.balance"))
                            .executes(ctx -> checkBlocks(ctx.getSource(), null))
                            .then(argument("player", StringArgumentType.word())
                                    .suggests(ONLINE_PLAYERS)
                                    .requires(src -> src.getPlayer() == null
                                            || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.balance"))
                                    .executes(ctx -> checkBlocks(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "player")))))

                    .then(literal("bal")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.has(src.getPlayer(), "claimmod.claim.balance"))
                            .executes(ctx -> checkBlocks(ctx.getSource(), null))
                            .then(argument("player", StringArgumentType.word())
                                    .suggests(ONLINE_PLAYERS)
                                    .requires(src -> src.getPlayer() == null
                                            || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.balance"))
                                    .executes(ctx -> checkBlocks(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "player")))))

                    .then(literal("eco")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.has(src.getPlayer(), "claimmod.claim.balance"))
                            .executes(ctx -> checkBlocks(ctx.getSource(), null))
                            .then(argument("player", StringArgumentType.word())
                                    .suggests(ONLINE_PLAYERS)
                                    .requires(src -> src.getPlayer() == null
                                            || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.balance"))
                                    .executes(ctx -> checkBlocks(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "player")))))

                    // ══════════════════════════════════════════════════════════
                    // ADMIN COMMANDS
                    // ══════════════════════════════════════════════════════════

                    // claim blocks give/take/reset [player]
                    .then(literal("blocks")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.blocks.give")
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.blocks.take")
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.blocks.reset"))
                            .then(literal("give")
                                    .requires(src -> src.getPlayer() == null
                                            || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.blocks.give"))
                                    .then(argument("player", StringArgumentType.word())
                                            .suggests(ONLINE_PLAYERS)
                                            .then(argument("amount", IntegerArgumentType.integer(1))
                                                    .executes(ctx -> adminGiveBlocks(ctx.getSource(),
                                                            StringArgumentType.getString(ctx, "player"),
                                                            IntegerArgumentType.getInteger(ctx, "amount"))))))
                            .then(literal("take")
                                    .requires(src -> src.getPlayer() == null
                                            || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.blocks.take"))
                                    .then(argument("player", StringArgumentType.word())
                                            .suggests(ONLINE_PLAYERS)
                                            .then(argument("amount", IntegerArgumentType.integer(1))
                                                    .executes(ctx -> adminTakeBlocks(ctx.getSource(),
                                                            StringArgumentType.getString(ctx, "player"),
                                                            IntegerArgumentType.getInteger(ctx, "amount"))))))
                            .then(literal("reset")
                                    .requires(src -> src.getPlayer() == null
                                            || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.blocks.reset"))
                                    .executes(ctx -> adminResetBlocks(ctx.getSource(), null))
                                    .then(argument("player", StringArgumentType.word())
                                            .suggests(ONLINE_PLAYERS)
                                            .executes(ctx -> adminResetBlocks(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "player"))))))

                    // claim bypass
                    .then(literal("bypass")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.bypass"))
                            .executes(ctx -> toggleBypass(ctx.getSource())))

                    // claim tp <player|uuid> — teleport to player's claim or specific claim by UUID
                    // If player has one claim, goes directly. Multiple claims → lists each with a clickable [TP].
                    // Supports both player names (online/offline) and claim UUIDs.
                    .then(literal("tp")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.teleport"))
                            .then(argument("target", StringArgumentType.word())
                                    .suggests(ONLINE_PLAYERS)
                                    .executes(ctx -> adminTeleport(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "target")))))

                    // claim tpclaim <uuid> — internal: teleport to a specific claim by UUID (clickable [TP] from list)
                    .then(literal("tpclaim")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.teleport"))
                            .then(argument("claimId", StringArgumentType.word())
                                    .executes(ctx -> adminTpToClaim(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "claimId")))))

                    // claim priority <n> / increase / decrease — set priority of claim you're standing in
                    .then(literal("priority")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.setpriority"))
                            .then(argument("value", IntegerArgumentType.integer(0))
                                    .executes(ctx -> setClaimPriority(ctx.getSource(),
                                            IntegerArgumentType.getInteger(ctx, "value"))))
                            .then(literal("increase")
                                    .executes(ctx -> adjustPriority(ctx.getSource(), 1)))
                            .then(literal("decrease")
                                    .executes(ctx -> adjustPriority(ctx.getSource(), -1))))

                    // claim force <player> [radius] — force-create a claim for a player
                    // Cuts claim blocks from their balance. Fails if overlaps any existing claim.
                    .then(literal("force")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.forceclaim"))
                            .then(argument("player", StringArgumentType.word())
                                    .suggests(ONLINE_PLAYERS)
                                    .executes(ctx -> adminForceClaim(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "player"), 50))
                                    .then(argument("radius", IntegerArgumentType.integer(1))
                                            .executes(ctx -> adminForceClaim(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "player"),
                                                    IntegerArgumentType.getInteger(ctx, "radius"))))))

                    // claim worldflag <world> <flag> <true|false> — sets global default (admin only)
                    .then(literal("worldflag")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.worldflags"))
                            .then(argument("world", StringArgumentType.word())
                                    .suggests(WORLD_SHORT_NAMES)
                                    .then(argument("flag", StringArgumentType.word())
                                            .suggests(FLAG_NAMES)
                                            .then(argument("value", BoolArgumentType.bool())
                                                    .executes(ctx -> setWorldFlag(ctx.getSource(),
                                                            resolveWorldKey(ctx.getSource(),
                                                                    StringArgumentType.getString(ctx, "world")),
                                                            StringArgumentType.getString(ctx, "flag"),
                                                            BoolArgumentType.getBool(ctx, "value")))))))

                    // claim worldflaglock <world> <flag> — toggles lock (admin only)
                    .then(literal("worldflaglock")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.worldflags"))
                            .then(argument("world", StringArgumentType.word())
                                    .suggests(WORLD_SHORT_NAMES)
                                    .then(argument("flag", StringArgumentType.word())
                                            .suggests(FLAG_NAMES)
                                            .executes(ctx -> toggleWorldFlagLock(ctx.getSource(),
                                                    resolveWorldKey(ctx.getSource(),
                                                            StringArgumentType.getString(ctx, "world")),
                                                    StringArgumentType.getString(ctx, "flag"))))))
                    // ── Targeted kick ─────────────────────────────────────────
                    // claim kick <player> — teleport a player out of the claim you're standing in
                    .then(literal("kick")
                            .requires(ClaimPermissions.require("claimmod.claim.kick"))
                            .then(argument("player", StringArgumentType.word())
                                    .suggests(ONLINE_PLAYERS)
                                    .executes(ctx -> kickFromClaim(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "player")))))

                    // claim give <player> [claim|golden|admin|copper] [amount] — give claim tool
                    // Copper is an alias for admin tool.
                    .then(literal("give")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.givetool"))
                            .then(argument("player", EntityArgument.players())
                                    .executes(ctx -> giveTool(ctx.getSource(),
                                            EntityArgument.getPlayers(ctx, "player"), false, 1))
                                    .then(argument("type_or_amount", StringArgumentType.word())
                                            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                                    List.of("claim", "golden", "admin", "copper"), builder))
                                            .executes(ctx -> giveToolDispatch(ctx.getSource(),
                                                    EntityArgument.getPlayers(ctx, "player"),
                                                    StringArgumentType.getString(ctx, "type_or_amount"), null))
                                            .then(argument("amount", IntegerArgumentType.integer(1))
                                                    .executes(ctx -> giveToolDispatch(ctx.getSource(),
                                                            EntityArgument.getPlayers(ctx, "player"),
                                                            StringArgumentType.getString(ctx, "type_or_amount"),
                                                            IntegerArgumentType.getInteger(ctx, "amount")))))))

                    // ── Reload ────────────────────────────────────────────────
                    .then(literal("reload")
                            .requires(src -> src.getPlayer() == null
                                    || ClaimPermissions.hasAdmin(src.getPlayer(), "claimmod.admin.reload"))
                            .executes(ctx -> reloadConfig(ctx.getSource())))
            );
        });
    }

    /**
     * /claim kick &lt;player&gt; — teleports the target out of the claim you're standing in.
     *
     * Required permission: claimmod.claim.kick
     * Admin bypass grants access to any claim regardless of ownership.
     *
     * Teleport behaviour:
     * 1. If Basics is loaded, calls BasicsModCompat.recordKick() before the teleport fires.
     * 2. Runs /spawn against the target as the server command source.
     */
    private static int kickFromClaim(CommandSourceStack src, String targetName) {
        // The claim to kick from is found from the executor's own position, so the console, having
        // no player, cannot use this command.
        ServerPlayer executor = src.getPlayer();
        if (executor == null) return 0;

        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return 0;

        // Pattern binding gives the ServerLevel needed for the world key; a level that is not a
        // ServerLevel ends the command with 0 and no message.
        if (!(executor.level() instanceof ServerLevel sl)) return 0;
        // The full identifier string, e.g. "minecraft:overworld", is the form claims are looked up
        // by.
        String worldKey = sl.dimension().identifier().toString();

        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, executor.blockPosition());
        if (claimOpt.isEmpty()) {
            MessageUtil.send(executor, "kick.not_in_claim");
            return 0;
        }
        Claim claim = claimOpt.get();

        // Only claim owner / co-owners can kick (bypass grants override)
        boolean isOwnerOrCoOwner = claim.isCoOwner(executor.getUUID());
        // Access passes when isCoOwner is true for the executor or the executor is in the bypass
        // set; the bypass membership is read here without a separate admin permission check.
        if (!isOwnerOrCoOwner && !isBypassing(executor.getUUID())) {
            MessageUtil.send(executor, "kick.not_your_claim", claim);
            return 0;
        }

        // The target must be online; an offline name gets kick.target_offline, with the typed name
        // filled into the message.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            MessageUtil.send(executor, "kick.target_offline", Map.of("target_player", targetName));
            return 0;
        }
        // UUIDs are compared rather than names, so the self check does not depend on how the name
        // was capitalised.
        if (target.getUUID().equals(executor.getUUID())) {
            MessageUtil.send(executor, "kick.cannot_kick_self");
            return 0;
        }

        // claim.contains receives only a block position, so the world keys are compared first; a
        // target at the same x and z in another dimension is reported as not in the claim.
        String targetWorldKey = target.level().dimension().identifier().toString();
        // Both conditions must hold for the kick to continue; either failing sends
        // kick.target_not_in_claim with the claim and the typed name.
        if (!targetWorldKey.equals(worldKey) || !claim.contains(target.blockPosition())) {
            MessageUtil.send(executor, "kick.target_not_in_claim", claim,
                    Map.of("target_player", targetName));
            return 0;
        }

        // If Basics is loaded, record the kick with it before we issue the teleport.
        if (FabricLoader.getInstance().isModLoaded("basicsmod"))
            BasicsModCompat.recordKick(target.getUUID(), target.level().dimension(), target.position());

        // Run /spawn as the server against the target.
        // We use the raw command dispatcher as console so the executor's own
        // permission level doesn't block it — but we gate this entire command
        // behind claimmod.claim.kick so only trusted claim owners can reach here.
        String spawnCmd = "spawn " + targetName;
        // The command string is parsed and run by the server's own dispatcher with the server
        // command source, so the executor's permission level is not what allows it. A parse
        // failure, including "spawn" not being registered, throws CommandSyntaxException and ends
        // the method with 0 before any success message.
        try {
            MinecraftServer srv = src.getServer();
            // createCommandSourceStack builds the server's source; the spawn command resolves
            // targetName itself, so it is the typed name, not the UUID, that reaches that command.
            srv.getCommands().getDispatcher().execute(spawnCmd, srv.createCommandSourceStack());
        } catch (CommandSyntaxException e) {
            Claimmod.LOGGER.warn("ClaimMod /claim kick: could not run '{}': {}", spawnCmd, e.getMessage());
            MessageUtil.send(executor, "kick.spawn_failed", Map.of("target_player", targetName));
            return 0;
        }

        // Success messages go to both sides only after the dispatcher call returned without an
        // exception.
        MessageUtil.send(executor, "kick.success", claim, Map.of("target_player", targetName));
        MessageUtil.send(target, "kick.kicked_notify", claim,
                Map.of("claim_owner", claim.getOwnerName()));

        // Logs the executor's display name, the typed target name and the claim name for every
        // successful kick.
        Claimmod.LOGGER.info("ClaimMod: {} kicked {} from claim '{}'.",
                executor.getName().getString(), targetName, claim.getClaimName());
        return 1;
    }

    // =========================================================================
    // WORLD NAME RESOLUTION
    // =========================================================================

    /**
     * Resolves a short or full world name to the canonical full key (e.g. "minecraft:terralith").
     * Accepts both "terralith" and "minecraft:terralith" as valid input.
     * If no match is found, returns the raw string as-is (fallback for unknown worlds).
     */
    private static String resolveWorldKey(CommandSourceStack src, String shortName) {
        // Loops over every loaded level and returns the first whose path (after the first colon)
        // or whole key equals the input ignoring case. Example: "TERRALITH" and
        // "minecraft:terralith" both return "minecraft:terralith". If two namespaces share a path,
        // the level that getAllLevels yields first wins.
        for (ServerLevel level : src.getServer().getAllLevels()) {
            String full = level.dimension().identifier().toString();
            String[] parts = full.split(":", 2);
            // Same split as WORLD_SHORT_NAMES, keeping the two in step so a suggested name always
            // finds its level.
            String path = (parts.length > 1) ? parts[1] : parts[0];
            if (path.equalsIgnoreCase(shortName) || full.equalsIgnoreCase(shortName))
                return full; // return the canonical full form
        }
        // An unknown name comes back exactly as typed, so the world-flag commands then operate on
        // the config entry for that raw key.
        return shortName; // fallback: use verbatim
    }

    // =========================================================================
    // /claim (help)
    // =========================================================================

    private static int showHelp(CommandSourceStack src) {
        // Help is only sent to players; the console gets 0 and no output.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        MessageUtil.sendRaw(p, MessageUtil.getRaw("help.header"));
        // help.lines is one configured string split on newlines, each line colour-translated and
        // sent as its own chat message.
        for (String line : MessageUtil.getRaw("help.lines").split("\n")) {
            // Any line containing the substring "admin" is hidden unless the player has
            // claimmod.admins; the test is a case-sensitive substring match on the raw line text.
            if (line.contains("admin") && !ClaimPermissions.hasAdmin(p, "claimmod.admins")) continue;
            p.sendSystemMessage(Component.literal(MessageUtil.translateColors(line)));
        }
        return 1;
    }

    // =========================================================================
    // /claim list  and  /claim list &lt;player&gt;
    // =========================================================================

    /**
     * Lists all claims owned or co-owned by the sender (no argument), or the claims owned by
     * a named player (admin required). For a named player, each claim is shown with its name,
     * truncated UUID, and a clickable [TP] button.
     */
    private static int listClaims(CommandSourceStack src, String targetName) {
        // Console callers get 0 here even though the node predicate lets them reach this handler.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        ClaimDataManager dm = Claimmod.getDataManager(); if (dm == null) return 0;

        // A null name is the self listing; any typed name, including the executor's own, takes the
        // admin path below.
        boolean isSelf = targetName == null;

        if (isSelf) {
            // Rechecked here because the list node also admits holders of claimmod.admin.list
            // only, who must still have the plain list node to list their own claims.
            if (!ClaimPermissions.has(p, "claimmod.claim.list")) {
                MessageUtil.send(p, "general.no_permission"); return 0;
            }
            // The self listing includes claims the player only co-owns, whereas the admin listing
            // below shows only claims the target owns.
            List<Claim> claims = dm.getClaims().getClaimsOwnedOrCoOwnedBy(p.getUUID());
            if (claims.isEmpty()) { MessageUtil.send(p, "list.none"); return 0; }
            MessageUtil.send(p, "list.header", Map.of("claim_count", String.valueOf(claims.size())));
            for (Claim c : claims) {
                MessageUtil.send(p, "list.entry", c);
            }
            return 1;
        }

        // Admin listing another player
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.list")) {
            MessageUtil.send(p, "general.no_permission"); return 0;
        }
        // The target may be offline; resolvePlayer finds them through claim owner or trust
        // records.
        ResolvedPlayer target = resolvePlayer(src.getServer(), targetName);
        if (target == null) {
            MessageUtil.send(p, "claimblocks.target_not_found", Map.of("target_player", targetName));
            return 0;
        }
        // Only ownership counts here; co-owned or trusted claims of the target are not listed.
        List<Claim> claims = dm.getClaims().getClaimsOwnedBy(target.uuid());
        if (claims.isEmpty()) {
            MessageUtil.send(p, "admin.player_no_claims",
                    Map.of("target_player", targetName));
            return 0;
        }
        MessageUtil.send(p, "admin.player_claim_list_header",
                Map.of("target_player", targetName, "claim_count", String.valueOf(claims.size())));
        for (Claim c : claims) {
            int cx = (c.getMinX() + c.getMaxX()) / 2;
            int cz = (c.getMinZ() + c.getMaxZ()) / 2;

            // Build a clickable [TP] that runs /claim tpclaim <uuid>
            String tpCmd = "claim tpclaim " + c.getId();
            // The short id is the first eight characters of the UUID string (its first hex group)
            // followed by an ellipsis; the full id appears in the hover text.
            String idShort = c.getId().toString().substring(0, 8) + "…";
            // Each entry is one clickable line that runs "claim tpclaim <uuid>" as the clicking
            // player, so tpclaim's own admin teleport check applies. The world shown is the
            // segment after the first colon of the world key, e.g. "overworld" for
            // "minecraft:overworld".
            Component entry = Component
                    .literal(MessageUtil.translateColors(
                            "  &e" + c.getClaimName() + " &7[" + idShort + "] (" + c.getWorldKey().split(":")[1] + ") &b[TP]"))
                    .withStyle(s -> s
                            .withClickEvent(new ClickEvent.RunCommand(tpCmd))
                            .withHoverEvent(new HoverEvent.ShowText(
                                    Component.literal(
                                            "Click to teleport to " + c.getClaimName() +
                                            "\nFull ID: " + c.getId()))));
            p.sendSystemMessage(entry);
        }
        return 1;
    }

    // =========================================================================
    // /claim info
    // =========================================================================

    private static int claimInfo(CommandSourceStack src) {
        // Player-only; the console gets 0.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        // Either the claim.info node or the admin inspect node lets the info lines be shown.
        if (!ClaimPermissions.has(p, "claimmod.claim.info") && !ClaimPermissions.hasAdmin(p, "claimmod.admin.inspect")) { MessageUtil.send(p, "general.no_permission"); return 0; }
        ClaimDataManager dm = Claimmod.getDataManager();
        String wk = p.level().dimension().identifier().toString();
        // getClaimAt decides which claim is reported when the player stands where several could
        // apply.
        Optional<Claim> opt = dm.getClaims().getClaimAt(wk, p.blockPosition());
        if (opt.isEmpty()) { MessageUtil.send(p, "info.no_claim"); return 0; }
        Claim c = opt.get();
        MessageUtil.send(p, "info.header", c);
        MessageUtil.send(p, "info.owner_line", c);
        MessageUtil.send(p, "info.id_line", c);
        MessageUtil.send(p, "info.area_line", c);
        MessageUtil.send(p, "info.corners_line", c);
        MessageUtil.send(p, "info.world_line", c);
        // The trust tier shown is computed for the viewing player, so two players standing in the
        // same claim can see different access lines.
        String tier = c.getTrustTierName(p.getUUID());
        MessageUtil.send(p, "info.your_access", c, Map.of("trust_tier", tier));
        // The priority line is added only for admin claims, which are the only claims priority can
        // be set on.
        if (c.isAdminClaim())
            MessageUtil.send(p, "info.admin_claim_line", c, Map.of("priority", String.valueOf(c.getPriority())));
        return 1;
    }

    // =========================================================================
    // /claim nearby
    // =========================================================================

    private static int claimNearby(CommandSourceStack src) {
        // Player-only; the console gets 0.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.has(p, "claimmod.claim.nearby")) { MessageUtil.send(p, "general.no_permission"); return 0; }
        ClaimDataManager dm = Claimmod.getDataManager(); if (dm == null) return 0;
        String wk = p.level().dimension().identifier().toString();
        // Searches the player's current world around their block x and z, passing 64 as the search
        // distance to getClaimsNear.
        List<Claim> nearby = dm.getClaims().getClaimsNear(wk, p.getBlockX(), p.getBlockZ(), 64);
        if (nearby.isEmpty()) { MessageUtil.send(p, "border.no_nearby_claims"); return 0; }
        ServerLevel level = p.level();
        // getOrCreate guarantees a session exists, since the border drawing stores its state on
        // the session.
        ClaimSession session = dm.getSessions().getOrCreate(p.getUUID());
        // revokeAll runs before any border is drawn and startBorderVisualization runs only after
        // every nearby claim has been drawn, so the session holds exactly this batch.
        BorderVisualizer.revokeAll(p, level, session);
        for (Claim c : nearby) BorderVisualizer.drawBorder(p, c, level, session);
        session.startBorderVisualization();
        MessageUtil.send(p, "border.nearby_shown", Map.of("count", String.valueOf(nearby.size())));
        return 1;
    }

    // =========================================================================
    // /claim rename <newname>
    // =========================================================================

    private static int renameClaim(CommandSourceStack src, String newName) {
        // The name comes from a greedy string, so it may contain spaces; it is stored as given,
        // with no length or character check here.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.has(p, "claimmod.claim.rename")) { MessageUtil.send(p, "general.no_permission"); return 0; }
        ClaimDataManager dm = Claimmod.getDataManager();
        String wk = p.level().dimension().identifier().toString();
        Optional<Claim> opt = dm.getClaims().getClaimAt(wk, p.blockPosition());
        if (opt.isEmpty()) { MessageUtil.send(p, "rename.no_claim"); return 0; }
        Claim c = opt.get();
        // Renaming requires isCoOwner on the claim being stood in; the permission node alone is
        // not enough.
        if (!c.isCoOwner(p.getUUID())) { MessageUtil.send(p, "rename.not_owner", c); return 0; }
        // The claim is changed in memory first and then saved, so the new name is persisted
        // immediately.
        c.setClaimName(newName); dm.saveClaim(c);
        MessageUtil.send(p, "rename.success", c);
        return 1;
    }

    // =========================================================================
    // TRUST COMMANDS
    // =========================================================================

    enum TrustLevel { CO_OWNER, FULL, FLAGS, CONTAINER, TRAVELER }

    /**
     * Each tier is gated by its own node, chosen by the switch below; for example /claim trust
     * <player> containers checks claimmod.trust.containers.
     */
    private static int trustPlayer(CommandSourceStack src, String targetName, TrustLevel level) {
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        // A switch expression over an enum must cover every constant, so adding a TrustLevel
        // without a node here fails to compile.
        String permNode = switch (level) {
            case CO_OWNER  -> "claimmod.trust.coowner";
            case FULL      -> "claimmod.trust.full";
            case FLAGS     -> "claimmod.trust.flags";
            case CONTAINER -> "claimmod.trust.containers";
            case TRAVELER  -> "claimmod.trust.traveler";
        };
        // This per-tier check runs in addition to the requirement placed on the trust literal.
        if (!ClaimPermissions.has(p, permNode)) { MessageUtil.send(p, "general.no_permission"); return 0; }
        // Trust can only be granted to an online player, because the stored name and UUID come
        // from the live ServerPlayer.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) { MessageUtil.send(p, "trust.target_offline", Map.of("target_player", targetName)); return 0; }

        ClaimDataManager dm = Claimmod.getDataManager();
        String wk = p.level().dimension().identifier().toString();
        Optional<Claim> opt = dm.getClaims().getClaimAt(wk, p.blockPosition());
        if (opt.isEmpty()) { MessageUtil.send(p, "trust.no_claim"); return 0; }
        Claim c = opt.get();
        // Only players for whom isCoOwner is true on this claim may grant trust of any tier.
        if (!c.isCoOwner(p.getUUID())) { MessageUtil.send(p, "trust.not_owner", c); return 0; }

        String name = target.getName().getString();
        // Dispatches to the Claim method for the chosen tier, passing the UUID with the current
        // name so the claim can list the player by name later.
        switch (level) {
            case CO_OWNER  -> c.addCoOwner(target.getUUID(), name);
            case FULL      -> c.addTrusted(target.getUUID(), name);
            case FLAGS     -> c.addFlags(target.getUUID(), name);
            case CONTAINER -> c.addContainer(target.getUUID(), name);
            case TRAVELER  -> c.addTraveler(target.getUUID(), name);
        }
        // Saved before any message is sent, so the messages describe a change already persisted.
        dm.saveClaim(c);
        // Just "co-owner"/"full"/"flags"/"container"/"traveler" in lowercase
        String tierName = level.name().toLowerCase().replace("_", "-");
        MessageUtil.send(p, "trust.granted", c, Map.of(
                "target_player", name, "target_uuid", target.getUUID().toString(), "trust_level", tierName));
        // The grantee is told directly, since they were confirmed online above.
        MessageUtil.send(target, "trust.received", c, Map.of(
                "target_player", name, "trust_level", tierName));
        return 1;
    }

    /**
     * Player-only; the console gets 0.
     */
    private static int untrustPlayer(CommandSourceStack src, String targetName) {
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.has(p, "claimmod.trust.untrust")) { MessageUtil.send(p, "general.no_permission"); return 0; }
        ClaimDataManager dm = Claimmod.getDataManager();
        String wk = p.level().dimension().identifier().toString();
        Optional<Claim> opt = dm.getClaims().getClaimAt(wk, p.blockPosition());
        if (opt.isEmpty()) { MessageUtil.send(p, "untrust.no_claim"); return 0; }
        Claim c = opt.get();
        // Removing trust needs isCoOwner on the claim being stood in, the same rule as granting
        // it.
        if (!c.isCoOwner(p.getUUID())) { MessageUtil.send(p, "untrust.not_owner", c); return 0; }

        // Resolve by online name first
        ServerPlayer online = src.getServer().getPlayerList().getPlayerByName(targetName);
        UUID targetUuid = null;
        if (online != null) targetUuid = online.getUUID();
        else targetUuid = c.getTrustedUuidByName(targetName);

        // A name that matches neither an online player nor a stored name on this claim gets
        // untrust.not_found.
        if (targetUuid == null) { MessageUtil.send(p, "untrust.not_found", Map.of("target_player", targetName)); return 0; }
        // removeAllTrust is called regardless of which tier the player held, and the claim is
        // saved straight after.
        c.removeAllTrust(targetUuid); dm.saveClaim(c);
        MessageUtil.send(p, "untrust.success", c, Map.of("target_player", targetName));
        return 1;
    }

    /**
     * Player-only; any player with the node can view the list for the claim they stand in, without
     * an ownership check.
     */
    private static int trustList(CommandSourceStack src) {
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.has(p, "claimmod.trust.list")) { MessageUtil.send(p, "general.no_permission"); return 0; }
        ClaimDataManager dm = Claimmod.getDataManager();
        String wk = p.level().dimension().identifier().toString();
        Optional<Claim> opt = dm.getClaims().getClaimAt(wk, p.blockPosition());
        if (opt.isEmpty()) { MessageUtil.send(p, "trust_list.no_claim"); return 0; }
        Claim c = opt.get();

        // The stored UUID-to-name map is passed to each tier line so offline players still show by
        // name.
        Map<UUID, String> names = c.getPlayerNames();
        MessageUtil.send(p, "trust_list.header", c);
        // One message per tier in a fixed order: co-owners, full, flags, container and traveler
        // (sent under the access_trust_line key).
        MessageUtil.send(p, "trust_list.coowner_line",     Map.of("player_list", resolveNames(c.getCoOwners(), names, src)));
        MessageUtil.send(p, "trust_list.full_trust_line",  Map.of("player_list", resolveNames(c.getTrustedPlayers(), names, src)));
        MessageUtil.send(p, "trust_list.flags_trust_line", Map.of("player_list", resolveNames(c.getFlagsPlayers(), names, src)));
        MessageUtil.send(p, "trust_list.container_trust_line", Map.of("player_list", resolveNames(c.getContainerPlayers(), names, src)));
        MessageUtil.send(p, "trust_list.access_trust_line", Map.of("player_list", resolveNames(c.getTravelerPlayers(), names, src)));
        return 1;
    }

    /**
     * Names appear in the set's iteration order, joined with ", ".
     */
    private static String resolveNames(Set<UUID> uuids, Map<UUID, String> storedNames, CommandSourceStack src) {
        // An empty tier shows the configured none_value text rather than an empty list.
        if (uuids.isEmpty()) return MessageUtil.translateColors(MessageUtil.getRaw("trust_list.none_value"));
        return uuids.stream().map(u -> {
            // Online players show their current name; otherwise the stored name, and failing that
            // the first eight characters of the UUID with an ellipsis.
            ServerPlayer online = src.getServer().getPlayerList().getPlayer(u);
            if (online != null) return online.getName().getString();
            return storedNames.getOrDefault(u, u.toString().substring(0, 8) + "…");
        }).collect(Collectors.joining(", "));
    }

    // =========================================================================
    // /claim owner
    // =========================================================================

    private static int transferOwner(CommandSourceStack src, String targetName) {
        // Player-only; the console gets 0.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.has(p, "claimmod.claim.owner")) { MessageUtil.send(p, "general.no_permission"); return 0; }
        ClaimDataManager dm = Claimmod.getDataManager();
        String wk = p.level().dimension().identifier().toString();
        Optional<Claim> opt = dm.getClaims().getClaimAt(wk, p.blockPosition());
        if (opt.isEmpty()) { MessageUtil.send(p, "owner.no_claim"); return 0; }
        Claim c = opt.get();
        // Only the primary owner may transfer; unlike trust and rename, being a co-owner is not
        // enough.
        if (!c.getOwnerUuid().equals(p.getUUID())) { MessageUtil.send(p, "owner.not_owner", c); return 0; }

        // The new owner must be online so their current name can be stored with the UUID.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) { MessageUtil.send(p, "owner.target_offline", Map.of("target_player", targetName)); return 0; }

        // Confirmation needs a stored timestamp no older than CONFIRM_MS and the same target UUID.
        // Example: /claim owner A, then /claim owner B five seconds later does not transfer; it
        // restarts the wait with B as the target.
        long now = System.currentTimeMillis();
        Long pending = ownerTransferPending.get(p.getUUID());
        UUID storedTarget = ownerTransferTarget.get(p.getUUID());
        if (pending != null && now - pending <= CONFIRM_MS && target.getUUID().equals(storedTarget)) {
            // Both pending entries are cleared before the claim is changed, so a third call starts
            // over.
            ownerTransferPending.remove(p.getUUID()); ownerTransferTarget.remove(p.getUUID());
            // UUID and name are updated together; trust lists are not touched here.
            c.setOwnerUuid(target.getUUID()); c.setOwnerName(target.getName().getString());
            dm.saveClaim(c);
            MessageUtil.send(p, "owner.transferred", c, Map.of("target_player", targetName));
            MessageUtil.send(target, "owner.received", c, Map.of("target_player", targetName));
        } else {
            // A first call, or one naming a different target or arriving too late, stores a fresh
            // timestamp and target and asks for confirmation.
            ownerTransferPending.put(p.getUUID(), now);
            ownerTransferTarget.put(p.getUUID(), target.getUUID());
            MessageUtil.send(p, "owner.confirm", c, Map.of("target_player", targetName));
        }
        return 1;
    }

    // =========================================================================
    // FLAG COMMANDS
    // =========================================================================

    private static int setFlag(CommandSourceStack src, String flagName, boolean value) {
        // Player-only; the console gets 0.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        // ClaimFlag.fromKey turns the typed name into a flag; a null result stops here with
        // flags.unknown.
        ClaimFlag flag = ClaimFlag.fromKey(flagName);
        if (flag == null) { MessageUtil.send(p, "flags.unknown", Map.of("flag", flagName)); return 0; }
        ClaimDataManager dm = Claimmod.getDataManager();
        String wk = p.level().dimension().identifier().toString();
        Optional<Claim> opt = dm.getClaims().getClaimAt(wk, p.blockPosition());
        if (opt.isEmpty()) { MessageUtil.send(p, "flags.no_claim"); return 0; }
        Claim c = opt.get();
        // Claim-level access: co-owner, flags-tier trust, or the admin flag permission.
        boolean canManage = c.isCoOwner(p.getUUID()) || c.hasFlagsAccess(p.getUUID())
                || ClaimPermissions.hasAdmin(p, "claimmod.admin.flag");
        if (!canManage) { MessageUtil.send(p, "flags.not_owner", c); return 0; }
        // The node is built from the lower-cased typed name, e.g. "Foo_Bar" gives
        // "claimmod.flag.foo_bar". A player needs both claim-level access and this node unless
        // they hold claimmod.admin.flag, which passes both checks.
        String flagPermNode = "claimmod.flag." + flagName.toLowerCase();
        if (!ClaimPermissions.hasFlag(p, flagPermNode)
                && !ClaimPermissions.hasAdmin(p, "claimmod.admin.flag")) {
            MessageUtil.send(p, "general.no_permission"); return 0;
        }
        // The previous value is read before setFlag so the message can show old and new values
        // side by side.
        boolean oldVal = c.getFlag(flag);
        c.setFlag(flag, value);
        dm.saveClaim(c);
        MessageUtil.send(p, "flags.set_success", c, Map.of(
                "flag", flagName, "flag_value", String.valueOf(value), "flag_old_value", String.valueOf(oldVal)));
        // The client sync is sent after the save; flagInfo then reprints the whole flag list, so a
        // single toggle produces a confirmation plus the refreshed list.
        ClaimNetworkHandler.sendSyncForce(p);
        flagInfo(src);
        return 1;
    }

    /**
     * Runs the same lookups, checks and save as setFlag in the same order, but every refusal
     * returns 0 without a message and no flag list is printed afterwards.
     */
    private static int setFlagSilent(CommandSourceStack src, String flagName, boolean value) {
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        ClaimFlag flag = ClaimFlag.fromKey(flagName); if (flag == null) return 0;
        ClaimDataManager dm = Claimmod.getDataManager();
        String wk = p.level().dimension().identifier().toString();
        Optional<Claim> opt = dm.getClaims().getClaimAt(wk, p.blockPosition());
        if (opt.isEmpty()) return 0;
        Claim c = opt.get();
        boolean canManage = c.isCoOwner(p.getUUID()) || c.hasFlagsAccess(p.getUUID())
                || ClaimPermissions.hasAdmin(p, "claimmod.admin.flag");
        if (!canManage) return 0;
        String flagPermNode = "claimmod.flag." + flagName.toLowerCase();
        if (!ClaimPermissions.hasFlag(p, flagPermNode)
                && !ClaimPermissions.hasAdmin(p, "claimmod.admin.flag")) return 0;
        // Saved and synced exactly as in setFlag; only the chat output differs.
        c.setFlag(flag, value); dm.saveClaim(c);
        ClaimNetworkHandler.sendSyncForce(p);
        return 1;
    }

    /**
     * Player-only; it reads config alone and does not look at any claim.
     */
    private static int flagDetail(CommandSourceStack src, String flagName) {
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;

        // Map the flat flag name to its config claim_type + group
        ClaimConfig cfg = Claimmod.getConfig();
        // Exactly four names are accepted, compared case-sensitively, each mapping to a claim type
        // and an interaction group in config; any other name, including valid non-interaction
        // flags, gets flags.unknown.
        String claimType, groupName;
        if (flagName.equals("traveler_interaction_player")) { claimType = "player_claim"; groupName = "traveler_interaction"; }
        else if (flagName.equals("miscellaneous_interaction_player")) { claimType = "player_claim"; groupName = "miscellaneous_interaction"; }
        else if (flagName.equals("traveler_interaction_admin")) { claimType = "admin_claim"; groupName = "traveler_interaction"; }
        else if (flagName.equals("miscellaneous_interaction_admin")) { claimType = "admin_claim"; groupName = "miscellaneous_interaction"; }
        else { MessageUtil.send(p, "flags.unknown", Map.of("flag", flagName)); return 0; }

        // The config returns the list of interactions for that claim type and group, printed one
        // line each below.
        List<String> interactions = cfg.getInteractionGroup(claimType, groupName);

        // The placeholder is replaced before colour codes are translated, so codes in the raw
        // template take effect.
        String header = MessageUtil.translateColors(
                MessageUtil.getRaw("flags.interaction_detail_header").replace("{flag_name}", flagName));
        p.sendSystemMessage(Component.literal(header));

        // The entry template is fetched once and {interaction} is replaced per list item.
        String entryTemplate = MessageUtil.getRaw("flags.interaction_detail_entry");
        for (String interaction : interactions) {
            String line = MessageUtil.translateColors(
                    entryTemplate.replace("{interaction}", interaction));
            p.sendSystemMessage(Component.literal(line));
        }
        return 1;
    }

    /**
     * Player-only; also rerun by setFlag and adjustPriority to refresh the chat view after a
     * change.
     */
    private static int flagInfo(CommandSourceStack src) {
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        ClaimDataManager dm = Claimmod.getDataManager();
        String wk = p.level().dimension().identifier().toString();
        Optional<Claim> opt = dm.getClaims().getClaimAt(wk, p.blockPosition());
        if (opt.isEmpty()) { MessageUtil.send(p, "flags.no_claim"); return 0; }
        Claim c = opt.get();
        // canManage does not decide whether the list is shown, only whether the values can be
        // clicked to toggle them.
        boolean canManage = c.isCoOwner(p.getUUID()) || c.hasFlagsAccess(p.getUUID())
                || ClaimPermissions.hasAdmin(p, "claimmod.admin.flag");

        // Header placeholders are filled from the claim before colour translation.
        p.sendSystemMessage(Component.literal(
                MessageUtil.translateColors(MessageUtil.getRaw("flags.header")
                        .replace("{claim_name}", c.getClaimName())
                        .replace("{claim_owner}", c.getOwnerName()))));

        // Show clickable [-] / [+] priority display for admin zones with setpriority permission
        if (c.isAdminClaim() && ClaimPermissions.hasAdmin(p, "claimmod.admin.setpriority")) {
            // Shown only for admin claims and only to holders of the setpriority node. The buttons
            // run "claim priority decrease" and "claim priority increase", and adjustPriority
            // reruns this method afterwards, so clicking refreshes the row.
            Component minus = Component
                    .literal(MessageUtil.translateColors("&c[-]"))
                    .withStyle(s -> s
                            .withClickEvent(new ClickEvent.RunCommand("claim priority decrease"))
                            .withHoverEvent(new HoverEvent.ShowText(
                                    Component.literal("Decrease priority by 1"))));
            Component plus = Component
                    .literal(MessageUtil.translateColors("&a[+]"))
                    .withStyle(s -> s
                            .withClickEvent(new ClickEvent.RunCommand("claim priority increase"))
                            .withHoverEvent(new HoverEvent.ShowText(
                                    Component.literal("Increase priority by 1"))));
            // The row reads "priority: N [-] [+]", with the two buttons appended as separate
            // clickable components.
            Component priorityRow = Component
                    .literal(MessageUtil.translateColors("  &7priority: &e" + c.getPriority() + " "))
                    .append(minus).append(Component.literal(" ")).append(plus);
            p.sendSystemMessage(priorityRow);
        }

        // Walks every ClaimFlag in declaration order; a flag is left out entirely when the player
        // has neither its node nor claimmod.admin.flag.
        for (ClaimFlag flag : ClaimFlag.values()) {
            String flagName = flag.name().toLowerCase();

            // Per-flag permission node, or the admin flag permission
            String flagPermNode = "claimmod.flag." + flagName;
            boolean hasPermToToggle = ClaimPermissions.hasFlag(p, flagPermNode)
                    || ClaimPermissions.hasAdmin(p, "claimmod.admin.flag");

            if (hasPermToToggle) {
                // The value comes from the claim itself via getFlag; the configured world defaults
                // are shown separately by adminWorldFlagInfo.
                boolean val = c.getFlag(flag);
                String valueText = MessageUtil.translateColors(
                        val ? MessageUtil.getRaw("flags.value_true") : MessageUtil.getRaw("flags.value_false"));

                // These four are the flags whose lowercase names flagDetail accepts, e.g.
                // TRAVELER_INTERACTION_PLAYER becomes "traveler_interaction_player", so the name
                // link always reaches a handled case.
                boolean isInteractionFlag = (flag == ClaimFlag.TRAVELER_INTERACTION_PLAYER
                        || flag == ClaimFlag.MISCELLANEOUS_INTERACTION_PLAYER
                        || flag == ClaimFlag.TRAVELER_INTERACTION_ADMIN
                        || flag == ClaimFlag.MISCELLANEOUS_INTERACTION_ADMIN);

                // For interaction flags the name is clickable and opens the detail list, and the
                // hover text sits on the name; for other flags the hover sits on the value.
                if (isInteractionFlag) {
                    // Interaction flags: name (links to the detail list) | value
                    String detailCmd = "claim flagdetail " + flagName;
                    Component nameComp = Component
                            .literal(MessageUtil.translateColors(
                                    MessageUtil.getRaw("flags.entry").replace("{flag}", flagName)))
                            .withStyle(s -> s
                                    .withClickEvent(new ClickEvent.RunCommand(detailCmd))
                                    .withHoverEvent(new HoverEvent.ShowText(
                                            Component.literal(
                                                    MessageUtil.translateColors(
                                                            MessageUtil.getRaw("flags.hover." + flagName))))));

                    Component valueComp =
                            Component.literal(valueText);
                    if (canManage) {
                        // The command carries the opposite of the current value: true gives "claim
                        // flag <name> false". Clicking runs setFlag, so all of its checks apply
                        // again.
                        String toggleCmd = "claim flag " + flagName + " " + !val;
                        valueComp = valueComp.copy().withStyle(s -> s
                                .withClickEvent(new ClickEvent.RunCommand(toggleCmd)));
                    }

                    // The name and value components are joined into a single chat line.
                    p.sendSystemMessage(nameComp.copy().append(valueComp));
                } else {
                    // Regular flag: name | value, with hover on value showing the flag description
                    String entryText = MessageUtil.translateColors(
                            MessageUtil.getRaw("flags.entry").replace("{flag}", flagName));
                    // The hover text for a regular flag is attached only when the value is
                    // clickable, so players without canManage see plain text with no description.
                    String hoverRaw = MessageUtil.getRaw("flags.hover." + flagName);

                    Component valueComp =
                            Component.literal(valueText);
                    if (canManage) {
                        String toggleCmd = "claim flag " + flagName + " " + !val;
                        valueComp = valueComp.copy().withStyle(s -> s
                                .withClickEvent(new ClickEvent.RunCommand(toggleCmd))
                                .withHoverEvent(new HoverEvent.ShowText(
                                        Component.literal(
                                                MessageUtil.translateColors(hoverRaw)))));
                    }

                    // The entry text comes from the flags.entry template and the styled value
                    // component is appended after it.
                    p.sendSystemMessage(Component
                            .literal(entryText).append(valueComp));
                }
            }
        }
        return 1;
    }

    // =========================================================================
    // /claim balance  — all aliases + per-player
    // =========================================================================

    private static int checkBlocks(CommandSourceStack src, String targetName) {
        // Player-only; console balance checks return 0 at once.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        ClaimDataManager dm = Claimmod.getDataManager(); if (dm == null) return 0;

        // A missing name means the executor's own balance; the node is checked here because the
        // shared branches also admit the console.
        if (targetName == null) {
            // Self balance
            if (!ClaimPermissions.has(p, "claimmod.claim.balance")) { MessageUtil.send(p, "general.no_permission"); return 0; }
            int balance = ClaimBlockManager.getBlocks(p);
            int used    = dm.getClaims().getTotalBlocksClaimedBy(p.getUUID());
            // Available is floored at zero: a balance of 100 with 150 blocks used shows 0
            // available, not -50.
            int avail   = Math.max(0, balance - used);
            MessageUtil.send(p, "claimblocks.balance", Map.of(
                    "balance", String.valueOf(balance),
                    "used", String.valueOf(used),
                    "available", String.valueOf(avail)));
            return 1;
        }

        // Admin checking another player by name
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.balance")) { MessageUtil.send(p, "general.no_permission"); return 0; }
        // The named player may be offline, found through claim records.
        ResolvedPlayer target = resolvePlayer(src.getServer(), targetName);
        if (target == null) {
            MessageUtil.send(p, "claimblocks.target_not_found", Map.of("target_player", targetName));
            return 0;
        }

        // Get scoreboard balance for offline support
        int balance = getScoreboardBalance(src.getServer(), target);
        // Blocks in use are totalled by UUID from the claim data, so they are counted the same way
        // for online and offline targets.
        int used    = dm.getClaims().getTotalBlocksClaimedBy(target.uuid());
        MessageUtil.send(p, "claimblocks.admin_check", Map.of(
                "target_player", target.name(),
                "balance",   String.valueOf(balance),
                "used",      String.valueOf(used),
                "available", String.valueOf(Math.max(0, balance - used))));
        return 1;
    }

    // =========================================================================
    // /claim abandon — targets claim you're in, or by name/ID if given
    // Admin bypass: if executor is in bypass mode and doesn't own the claim,
    // requires two executions (warning then confirm within 20s) to prevent accidents.
    // =========================================================================

    private static int abandonClaim(CommandSourceStack src, String nameOrId) {
        // Player-only; the console gets 0.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        // Either node lets the player continue; the admin delete node is checked again later for
        // each admin-only path.
        if (!ClaimPermissions.has(p, "claimmod.claim.abandon") && !ClaimPermissions.hasAdmin(p, "claimmod.admin.delete")) {
            MessageUtil.send(p, "general.no_permission"); return 0;
        }
        ClaimDataManager dm = Claimmod.getDataManager(); if (dm == null) return 0;

        // ── Named or UUID-targeted abandon ────────────────────────────────────
        if (nameOrId != null) {
            // Try to parse as UUID (admin delete by UUID)
            UUID targetId = tryParseUuid(nameOrId);
            if (targetId != null) {
                return adminAbandonById(p, dm, targetId);
            }
            // Treat as claim name — only owner's claims
            Claim found = dm.getClaims().getClaimsOwnedBy(p.getUUID()).stream()
                    .filter(c -> c.getClaimName().equalsIgnoreCase(nameOrId))
                    .findFirst().orElse(null);
            if (found == null) {
                MessageUtil.send(p, "abandon.not_found", Map.of("claim_name", nameOrId));
                return 0;
            }
            // A name-based abandon deletes without resetting the player's session, unlike the
            // standing-in paths below.
            dm.deleteClaim(found);
            MessageUtil.send(p, "abandon.success_named", found);
            return 1;
        }

        // ── Abandon the claim you're standing in ──────────────────────────────
        String wk = p.level().dimension().identifier().toString();
        Optional<Claim> opt = dm.getClaims().getClaimAt(wk, p.blockPosition());
        if (opt.isEmpty()) { MessageUtil.send(p, "abandon.no_claim"); return 0; }

        Claim claim = opt.get();
        // Only the primary owner counts here; co-owners cannot abandon a claim by standing in it.
        boolean isOwner    = claim.getOwnerUuid().equals(p.getUUID());
        // Bypass deletion needs both bypass mode and the admin delete node.
        boolean isBypass   = isBypassing(p.getUUID()) && ClaimPermissions.hasAdmin(p, "claimmod.admin.delete");

        // Neither owner nor bypassing admin: refused with abandon.not_owner.
        if (!isOwner && !isBypass) {
            MessageUtil.send(p, "abandon.not_owner", claim);
            return 0;
        }

        // Owners always take the instant path below, even while in bypass mode.
        if (!isOwner && isBypass) {
            // Admin bypass on someone else's claim — two-step confirm required
            long now = System.currentTimeMillis();
            Long pending = adminDeletePending.get(p.getUUID()); // the admin delete's map, keyed to this claim
            // Confirms only when the stored claim id matches the claim being stood in and the
            // timestamp is within CONFIRM_MS; moving to another claim restarts the wait.
            if (pending != null && now - pending <= CONFIRM_MS && claim.getId().equals(adminDeleteTarget.get(p.getUUID()))) {
                adminDeletePending.remove(p.getUUID());
                // The claim is deleted before the session is reset, and the reset only happens if
                // a session already exists.
                dm.deleteClaim(claim);
                dm.getSessions().get(p.getUUID()).ifPresent(s -> s.reset());
                MessageUtil.send(p, "abandon.admin_success", claim, Map.of("admin", p.getName().getString()));
            } else {
                // A first or expired call records the time and this claim's id, then asks for a
                // repeat.
                adminDeletePending.put(p.getUUID(), now);
                adminDeleteTarget.put(p.getUUID(), claim.getId());
                MessageUtil.send(p, "abandon.admin_confirm", claim, Map.of("admin", p.getName().getString()));
            }
            return 1;
        }

        // Owner's own claim — instant single-claim delete
        dm.deleteClaim(claim);
        // The owner's session is reset, when one exists, after the single claim is removed.
        dm.getSessions().get(p.getUUID()).ifPresent(s -> s.reset());
        MessageUtil.send(p, "abandon.success_single", claim);
        return 1;
    }

    /**
     * Admin delete by UUID — shows a warning and requires confirmation before deleting.
     */
    private static int adminAbandonById(ServerPlayer p, ClaimDataManager dm, UUID targetId) {
        // Deletion by claim UUID needs the admin delete node whoever owns the claim; there is no
        // ownership check.
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.delete")) {
            MessageUtil.send(p, "general.no_permission"); return 0;
        }
        // An id that parses but matches no claim gets admin.delete_not_found.
        Claim c = dm.getClaims().getClaimById(targetId).orElse(null);
        if (c == null) { MessageUtil.send(p, "admin.delete_not_found"); return 0; }

        long now = System.currentTimeMillis();
        Long pending = adminDeletePending.get(p.getUUID());
        UUID storedId = adminDeleteTarget.get(p.getUUID());

        // Both the time window and the stored claim id must match before anything is deleted.
        if (pending != null && now - pending <= CONFIRM_MS && targetId.equals(storedId)) {
            // Both entries are removed before deleting, so a later call with the same id starts a
            // new confirmation.
            adminDeletePending.remove(p.getUUID());
            adminDeleteTarget.remove(p.getUUID());
            dm.deleteClaim(c);
            MessageUtil.send(p, "admin.delete_success", c, Map.of("admin", p.getName().getString()));
        } else {
            adminDeletePending.put(p.getUUID(), now);
            adminDeleteTarget.put(p.getUUID(), targetId);
            MessageUtil.send(p, "admin.delete_confirm", c, Map.of("admin", p.getName().getString()));
        }
        return 1;
    }

    // =========================================================================
    // /claim abandonall — requires confirmation
    // =========================================================================

    private static int abandonAll(CommandSourceStack src) {
        // Player-only; the console gets 0.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.has(p, "claimmod.claim.abandon")) { MessageUtil.send(p, "general.no_permission"); return 0; }
        ClaimDataManager dm = Claimmod.getDataManager(); if (dm == null) return 0;
        // Only claims the player owns are counted and deleted; co-owned claims are untouched.
        List<Claim> claims = dm.getClaims().getClaimsOwnedBy(p.getUUID());
        // With no owned claims the command ends before any pending timestamp is stored.
        if (claims.isEmpty()) { MessageUtil.send(p, "abandon.none"); return 0; }
        long now = System.currentTimeMillis();
        Long pending = abandonAllPending.get(p.getUUID());
        // The window is measured from the first call; claims created in between are included,
        // because the list is read fresh on the confirming call.
        if (pending != null && now - pending <= CONFIRM_MS) {
            abandonAllPending.remove(p.getUUID());
            // The count is taken before deletion so the message reports how many claims were
            // removed.
            int count = claims.size();
            // Snapshot before deleting (ConcurrentModificationException guard)
            new ArrayList<>(claims).forEach(dm::deleteClaim);
            dm.getSessions().get(p.getUUID()).ifPresent(s -> s.reset());
            MessageUtil.send(p, "abandon.success_all", Map.of("claim_count", String.valueOf(count)));
        } else {
            // The first call, or one after the window, stores the time and shows how many claims
            // would go.
            abandonAllPending.put(p.getUUID(), now);
            MessageUtil.send(p, "abandon.confirm_all", Map.of("claim_count", String.valueOf(claims.size())));
        }
        return 1;
    }

    // =========================================================================
    // ADMIN COMMANDS
    // =========================================================================

    /**
     * Toggles admin bypass mode, switching the session's admin claim mode on or off with it.
     */
    private static int toggleBypass(CommandSourceStack src) {
        // Player-only; the console gets 0.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.bypass")) {
            MessageUtil.send(p, "general.no_permission"); return 0;
        }
        ClaimDataManager dm = Claimmod.getDataManager();
        // Set.remove returns true only if the player was in the set, so one call both tests and
        // clears bypass mode.
        if (bypassPlayers.remove(p.getUUID())) {
            // Turning bypass off also turns the session's admin claim mode off; without a data
            // manager only the set changes.
            if (dm != null) dm.getSessions().getOrCreate(p.getUUID()).setAdminClaimMode(false);
            MessageUtil.send(p, "admin.bypass_disabled");
        } else {
            // Enabling adds the UUID and switches admin claim mode on, with two messages sent to
            // confirm both.
            bypassPlayers.add(p.getUUID());
            if (dm != null) dm.getSessions().getOrCreate(p.getUUID()).setAdminClaimMode(true);
            MessageUtil.send(p, "admin.bypass_enabled");
            MessageUtil.send(p, "admin.adminclaim_mode_on");
        }
        return 1;
    }

    /**
     * /claim tp &lt;player|uuid&gt;
     * - If a claim UUID is given: teleport directly to that claim.
     * - If a player name: resolve the player and find the claim(s) they own.
     *   Single claim → teleport directly. Multiple → list with clickable [TP] buttons per claim.
     * - If no matching claim UUID or owned player found: fails.
     */
    private static int adminTeleport(CommandSourceStack src, String target) {
        // Player-only; the console gets 0.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.teleport")) {
            MessageUtil.send(p, "general.no_permission"); return 0;
        }

        // ── Claim UUID given directly ─────────────────────────────────────────
        UUID claimUuid = tryParseUuid(target);
        // Any string that parses as a UUID is treated as a claim id and passed on unchanged to
        // adminTpToClaim.
        if (claimUuid != null) {
            // Delegate entirely to tpclaim which looks up by claim UUID
            return adminTpToClaim(src, target);
        }

        // ── Player lookup by owned claims ─────────────────────────────────────
        ClaimDataManager dm = Claimmod.getDataManager(); if (dm == null) return 0;
        // Player names may belong to offline players found through claim owner or trust records.
        ResolvedPlayer resolved = resolvePlayer(src.getServer(), target);
        if (resolved == null) {
            MessageUtil.send(p, "claimblocks.target_not_found", Map.of("target_player", target));
            return 0;
        }

        // Get only claims they OWN (not trust)
        List<Claim> claims = dm.getClaims().getClaimsOwnedBy(resolved.uuid());
        // A player found only through trust records typically owns nothing, which ends here with
        // admin.player_no_claims.
        if (claims.isEmpty()) {
            MessageUtil.send(p, "admin.player_no_claims",
                    Map.of("target_player", resolved.name()));
            return 0;
        }

        // One owned claim teleports at once; two or more produce a clickable list instead.
        if (claims.size() == 1) {
            // One claim — go directly
            tpToClaim(p, claims.get(0));
        } else {
            // Multiple claims — list with clickable [TP] for each
            MessageUtil.send(p, "admin.tp_choose_claim",
                    Map.of("target_player", resolved.name(), "claim_count", String.valueOf(claims.size())));
            for (Claim c : claims) {
                String tpCmd = "claim tpclaim " + c.getId();
                // Uses the part after the colon when there is one, and the whole world key
                // otherwise.
                String worldShort = c.getWorldKey().contains(":") ? c.getWorldKey().split(":")[1] : c.getWorldKey();
                Component entry = Component
                        .literal(MessageUtil.translateColors(
                                "  &e" + c.getClaimName() + " &7(" + worldShort + ") &b[TP]"))
                        .withStyle(s -> s
                                .withClickEvent(new ClickEvent.RunCommand(tpCmd))
                                .withHoverEvent(new HoverEvent.ShowText(
                                        Component.literal(
                                                "Click to teleport to " + c.getClaimName()))));
                // Each line runs "claim tpclaim <uuid>" when clicked, so the teleport itself
                // happens in adminTpToClaim.
                p.sendSystemMessage(entry);
            }
        }
        return 1;
    }

    /**
     * /claim tpclaim &lt;uuid&gt; — internal subcommand used by the clickable [TP] list.
     * Also usable directly by admins who know the claim UUID.
     */
    private static int adminTpToClaim(CommandSourceStack src, String claimIdStr) {
        // Player-only; reached directly or via the [TP] links, and the admin teleport node is
        // checked again either way.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.teleport")) {
            MessageUtil.send(p, "general.no_permission"); return 0;
        }
        ClaimDataManager dm = Claimmod.getDataManager(); if (dm == null) return 0;
        UUID id = tryParseUuid(claimIdStr);
        // An unparsable id reuses the admin.delete_invalid_id message.
        if (id == null) { MessageUtil.send(p, "admin.delete_invalid_id"); return 0; }
        Claim claim = dm.getClaims().getClaimById(id).orElse(null);
        // A well-formed id with no matching claim gets admin.delete_not_found.
        if (claim == null) { MessageUtil.send(p, "admin.delete_not_found"); return 0; }
        tpToClaim(p, claim);
        return 1;
    }

    /**
     * The Brigadier argument already forces priority >= 0 before this runs.
     */
    private static int setClaimPriority(CommandSourceStack src, int priority) {
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.setpriority")) {
            MessageUtil.send(p, "general.no_permission"); return 0;
        }
        ClaimDataManager dm = Claimmod.getDataManager();
        String wk = p.level().dimension().identifier().toString();
        Optional<Claim> opt = dm.getClaims().getClaimAt(wk, p.blockPosition());
        if (opt.isEmpty()) { MessageUtil.send(p, "admin.no_claim_here"); return 0; }
        Claim c = opt.get();
        // Priority is only set on admin claims; player claims are refused with
        // admin.not_admin_claim.
        if (!c.isAdminClaim()) { MessageUtil.send(p, "admin.not_admin_claim"); return 0; }
        c.setPriority(priority); dm.saveClaim(c);
        MessageUtil.send(p, "admin.priority_set", c, Map.of("priority", String.valueOf(priority)));
        return 1;
    }

    /** Increases or decreases the priority of the admin zone under the player by delta. */
    private static int adjustPriority(CommandSourceStack src, int delta) {
        // Called by the increase and decrease literals with a delta of +1 or -1.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.setpriority")) {
            MessageUtil.send(p, "general.no_permission"); return 0;
        }
        ClaimDataManager dm = Claimmod.getDataManager(); if (dm == null) return 0;
        String wk = p.level().dimension().identifier().toString();
        Optional<Claim> opt = dm.getClaims().getClaimAt(wk, p.blockPosition());
        if (opt.isEmpty()) { MessageUtil.send(p, "admin.no_claim_here"); return 0; }
        Claim c = opt.get();
        if (!c.isAdminClaim()) { MessageUtil.send(p, "admin.not_admin_claim"); return 0; }
        // The result is floored at zero: a priority of 0 decreased stays 0, while 3 increased
        // becomes 4.
        c.setPriority(Math.max(0, c.getPriority() + delta)); dm.saveClaim(c);
        MessageUtil.send(p, "admin.priority_set", c, Map.of("priority", String.valueOf(c.getPriority())));
        // The flag list is reprinted so the priority row with its buttons shows the new value.
        flagInfo(src);
        return 1;
    }

    /**
     * Shows the flat list of global flag defaults for a world with togglable flags
     * and lock status per flag.
     *
     * Usage: claim flaginfo &lt;world&gt;
     */
    private static int adminWorldFlagInfo(CommandSourceStack src, String worldKey) {
        // Player-only; checks the world flags node again even though the node predicate already
        // did.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.worldflags")) { MessageUtil.send(p, "general.no_permission"); return 0; }
        ClaimConfig cfg = Claimmod.getConfig();

        p.sendSystemMessage(Component.literal(
                MessageUtil.translateColors(MessageUtil.getRaw("admin.world_flag_header")
                        .replace("{world}", worldKey))));

        // Every flag is listed here, regardless of per-flag nodes, with its configured default and
        // lock state for this world key.
        for (ClaimFlag flag : ClaimFlag.values()) {
            boolean val    = cfg.getFlagDefault(worldKey, flag);
            boolean locked = cfg.isFlagLocked(worldKey, flag);
            String flagName = flag.name().toLowerCase();
            String lockLabel = locked ? "&c[locked]" : "&a[unlocked]";
            String valLabel  = val   ? "&atrue" : "&cfalse";

            // Link the value — clicking toggles it
            String toggleCmd = "claim worldflag " + MessageUtil.shortDimName(worldKey) + " " + flagName + " " + !val;
            String lockCmd   = "claim worldflaglock " + MessageUtil.shortDimName(worldKey) + " " + flagName;

            Component toggleComp = Component
                    .literal(MessageUtil.translateColors(valLabel))
                    .withStyle(s -> s
                            .withClickEvent(new ClickEvent.RunCommand(toggleCmd))
                            .withHoverEvent(new HoverEvent.ShowText(
                                    Component.literal("Click to toggle global default"))));

            // The lock link runs worldflaglock, which toggles, so the same click alternates
            // between locked and unlocked.
            Component lockComp = Component
                    .literal(MessageUtil.translateColors(" " + lockLabel))
                    .withStyle(s -> s
                            .withClickEvent(new ClickEvent.RunCommand(lockCmd))
                            .withHoverEvent(new HoverEvent.ShowText(
                                    Component.literal(
                                            locked ? "Locked — click to unlock." : "Unlocked — click to lock."))));

            p.sendSystemMessage(Component
                    .literal(MessageUtil.translateColors("  &7" + flagName + ": "))
                    .append(toggleComp).append(lockComp));
        }
        return 1;
    }

    private static int setWorldFlag(CommandSourceStack src, String worldKey, String flagName, boolean value) {
        // Player-only; the world key arrives already resolved by resolveWorldKey.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.worldflags")) { MessageUtil.send(p, "general.no_permission"); return 0; }
        ClaimFlag flag = ClaimFlag.fromKey(flagName); if (flag == null) { MessageUtil.send(p, "flags.unknown", Map.of("flag", flagName)); return 0; }
        // Writes the default into the config object; whether and when it reaches disk is decided
        // inside ClaimConfig.
        Claimmod.getConfig().setFlagDefault(worldKey, flag, value);
        MessageUtil.send(p, "admin.world_flag_set", Map.of("world", worldKey, "flag", flagName, "value", String.valueOf(value)));
        // Refresh the flag list immediately so the updated state is visible
        adminWorldFlagInfo(src, worldKey);
        return 1;
    }

    /**
     * Player-only; the world key arrives already resolved.
     */
    private static int toggleWorldFlagLock(CommandSourceStack src, String worldKey, String flagName) {
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.worldflags")) { MessageUtil.send(p, "general.no_permission"); return 0; }
        ClaimFlag flag = ClaimFlag.fromKey(flagName); if (flag == null) { MessageUtil.send(p, "flags.unknown", Map.of("flag", flagName)); return 0; }
        // The lock state is read back after toggling, so the message reports the state the config
        // now holds.
        Claimmod.getConfig().toggleFlagLock(worldKey, flag);
        boolean nowLocked = Claimmod.getConfig().isFlagLocked(worldKey, flag);
        MessageUtil.send(p, "admin.world_flag_lock_toggled", Map.of(
                "world", worldKey, "flag", flagName, "locked", nowLocked ? "locked" : "unlocked"));
        // Refresh the flag list immediately so the updated state is visible
        adminWorldFlagInfo(src, worldKey);
        return 1;
    }

    // =========================================================================
    // /claim blocks give/take — works for offline players via scoreboard
    // =========================================================================

    private static int adminGiveBlocks(CommandSourceStack src, String targetName, int amount) {
        // Player-only; the amount argument is at least 1.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.blocks.give")) { MessageUtil.send(p, "general.no_permission"); return 0; }

        // The target may be offline; adjustScoreboardBlocks then writes their score by name.
        ResolvedPlayer target = resolvePlayer(src.getServer(), targetName);
        if (target == null) {
            MessageUtil.send(p, "claimblocks.target_not_found", Map.of("target_player", targetName));
            return 0;
        }

        int newBal = adjustScoreboardBlocks(src.getServer(), target, amount);
        MessageUtil.send(p, "claimblocks.admin_gave", Map.of(
                "target_player", target.name(), "amount", String.valueOf(amount), "new_balance", String.valueOf(newBal)));
        // Only an online target is told; offline players see the new balance only through the
        // scoreboard.
        if (target.isOnline()) MessageUtil.send(target.player(), "claimblocks.received", Map.of(
                "amount", String.valueOf(amount), "new_balance", String.valueOf(newBal)));
        return 1;
    }

    /**
     * Player-only; the amount argument is at least 1.
     */
    private static int adminTakeBlocks(CommandSourceStack src, String targetName, int amount) {
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.blocks.take")) { MessageUtil.send(p, "general.no_permission"); return 0; }

        ResolvedPlayer target = resolvePlayer(src.getServer(), targetName);
        if (target == null) {
            MessageUtil.send(p, "claimblocks.target_not_found", Map.of("target_player", targetName));
            return 0;
        }

        // A negative delta is passed and the balance is floored at zero: taking 50 from a balance
        // of 30 leaves 0, while the messages still report 50 as the amount taken.
        int newBal = adjustScoreboardBlocks(src.getServer(), target, -amount);
        MessageUtil.send(p, "claimblocks.admin_took", Map.of(
                "target_player", target.name(), "amount", String.valueOf(amount), "new_balance", String.valueOf(newBal)));
        if (target.isOnline()) MessageUtil.send(target.player(), "claimblocks.taken", Map.of(
                "amount", String.valueOf(amount), "new_balance", String.valueOf(newBal)));
        return 1;
    }

    // =========================================================================
    // /claim blocks reset [player]
    // =========================================================================

    /**
     * Resets claim block balances to the configured starting claim blocks value.
     *
     * Usage:
     *   /claim blocks reset          → resets ALL players (online and offline) on the scoreboard
     *   /claim blocks reset <player> → resets just that player
     */
    private static int adminResetBlocks(CommandSourceStack src, String targetName) {
        // Player-only; the console gets 0.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.blocks.reset")) {
            MessageUtil.send(p, "general.no_permission"); return 0;
        }

        MinecraftServer srv = src.getServer();
        // Both the single-player and the reset-all paths set balances to this one configured
        // value.
        int starting = ClaimBlockManager.getStartingBlocks();

        if (targetName != null) {
            // ── Reset one player ──────────────────────────────────────────────
            ResolvedPlayer target = resolvePlayer(srv, targetName);
            if (target == null) {
                MessageUtil.send(p, "claimblocks.target_not_found", Map.of("target_player", targetName));
                return 0;
            }
            // Online players go through ClaimBlockManager.setBlocks; offline players are written
            // by name on the objective.
            if (target.isOnline()) {
                ClaimBlockManager.setBlocks(target.player(), starting);
            } else {
                Scoreboard sb = srv.getScoreboard();
                Objective obj = ClaimBlockManager.getOrCreateObjective(srv);
                sb.getOrCreatePlayerScore(
                        ScoreHolder.forNameOnly(target.name()), obj).set(starting);
            }
            MessageUtil.send(p, "claimblocks.admin_reset_single", Map.of(
                    "target_player", target.name(), "new_balance", String.valueOf(starting)));
            if (target.isOnline()) {
                MessageUtil.send(target.player(), "claimblocks.reset_received",
                        Map.of("new_balance", String.valueOf(starting)));
            }
        } else {
            // ── Reset all players (online then offline) ───────────────────────
            int onlineCount = 0;

            // Online players first — updates their live scoreboard entry
            for (ServerPlayer online : srv.getPlayerList().getPlayers()) {
                // Every online player is reset and told first, and counted, before the offline
                // pass runs.
                ClaimBlockManager.setBlocks(online, starting);
                // Notify each online player so they know their balance changed
                MessageUtil.send(online, "claimblocks.reset_received",
                        Map.of("new_balance", String.valueOf(starting)));
                onlineCount++;
            }

            // Offline players — set scoreboard directly for any name not currently online
            Scoreboard sb = srv.getScoreboard();
            Objective obj = ClaimBlockManager.getOrCreateObjective(srv);
            int offlineCount = 0;
            // Goes over every holder the scoreboard tracks, whatever objective it has scores on,
            // so a holder with scores only on other objectives is also given a claim block score.
            for (ScoreHolder holder : sb.getTrackedPlayers()) {
                // Skip if this player is currently online (already handled above)
                boolean isOnline = srv.getPlayerList().getPlayers().stream()
                        .anyMatch(op -> op.getScoreboardName().equals(holder.getScoreboardName()));
                if (isOnline) continue;

                sb.getOrCreatePlayerScore(holder, obj).set(starting);
                offlineCount++;
            }

            // The total, online and offline counts are reported to the executor and logged.
            int total = onlineCount + offlineCount;
            MessageUtil.send(p, "claimblocks.admin_reset_all", Map.of(
                    "count",       String.valueOf(total),
                    "online",      String.valueOf(onlineCount),
                    "offline",     String.valueOf(offlineCount),
                    "new_balance", String.valueOf(starting)));

            Claimmod.LOGGER.info("ClaimMod: claim blocks reset to {} for {} players ({} online, {} offline).",
                    starting, total, onlineCount, offlineCount);
        }

        return 1;
    }

    // =========================================================================
    // /claim force <player> [radius]
    // =========================================================================

    /**
     * /claim force <player> [radius]
     *
     * Force-creates a square claim (default radius 50 blocks) centered at where
     * the target player is currently standing, then deducts the claim area from
     * their claim block balance.
     *
     * Fails if the claim area overlaps any existing claim.
     *
     * Usage:
     *   /claim force PlayerName     → centers at player, radius 50
     *   /claim force PlayerName 30  → centers at player, radius 30
     */
    private static int adminForceClaim(CommandSourceStack src, String targetName, int radius) {
        // The console (null executor) skips the permission check; for a player, refusal returns 0.
        ServerPlayer executor = src.getPlayer();
        if (executor != null && !ClaimPermissions.hasAdmin(executor, "claimmod.admin.forceclaim")) {
            MessageUtil.send(executor, "general.no_permission");
            return 0;
        }

        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return 0;

        // Resolve target (online only — they need to be in the world to center the claim)
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            if (executor != null) MessageUtil.send(executor, "claimblocks.target_offline",
                    Map.of("target_player", targetName));
            return 0;
        }

        int cx = target.getBlockX();
        int cz = target.getBlockZ();
        // The square spans radius blocks on each side of the centre, inclusive, so each side is
        // 2r+1 blocks.
        int minX = cx - radius, minZ = cz - radius;
        int maxX = cx + radius, maxZ = cz + radius;
        // Area for the default radius 50 is 101 × 101 = 10201 blocks; for radius 30 it is 61 × 61
        // = 3721.
        int area = (maxX - minX + 1) * (maxZ - minZ + 1);
        String worldKey = target.level().dimension().identifier().toString();

        // Fail if overlapping any existing claim (by anyone)
        if (dm.getClaims().overlapsExistingClaim(worldKey, minX, minZ, maxX, maxZ, null)) {
            // Any overlap with an existing claim, whoever owns it, refuses the command before
            // anything is created or deducted.
            if (executor != null) MessageUtil.send(executor, "admin.forceclaim_overlaps",
                    Map.of("target_player", targetName, "cx", String.valueOf(cx), "cz", String.valueOf(cz),
                            "radius", String.valueOf(radius)));
            return 0;
        }

        // Create the claim owned by the target player
        Claim claim = new Claim(target.getUUID(), target.getName().getString(), worldKey, minX, minZ, maxX, maxZ);
        // The claim is added to the in-memory set before it is saved.
        dm.getClaims().addClaim(claim);
        dm.saveClaim(claim);

        // Deduct blocks from target
        int currentBalance = ClaimBlockManager.getBlocks(target);
        // The deduction is not floored: a balance of 5000 after a radius 50 claim becomes 5000 -
        // 10201 = -5201.
        int newBalance = currentBalance - area;
        // If the level reports no server, no score is written, but both messages still report the
        // computed new balance.
        MinecraftServer srv = target.level().getServer();
        if (srv != null) {
            Objective obj = ClaimBlockManager.getOrCreateObjective(srv);
            // Writes the score directly on the objective for the target's scoreboard entry rather
            // than through ClaimBlockManager.setBlocks.
            srv.getScoreboard().getOrCreatePlayerScore(target, obj).set(newBalance);
        }

        // Notify target
        MessageUtil.send(target, "admin.forceclaim_received", claim,
                Map.of("claim_area", String.valueOf(area),
                        "new_balance", String.valueOf(newBalance),
                        "radius", String.valueOf(radius)));

        // Notify executor
        if (executor != null) MessageUtil.send(executor, "admin.forceclaim_success", claim, Map.of(
                "target_player", targetName,
                "claim_area",    String.valueOf(area),
                "old_balance",   String.valueOf(currentBalance),
                "new_balance",   String.valueOf(newBalance),
                "radius",        String.valueOf(radius),
                "cx",            String.valueOf(cx),
                "cz",            String.valueOf(cz)));

        Claimmod.LOGGER.info("ClaimMod force-claim: {} blocks for {} at ({},{}) r={} bal {}→{}",
                area, targetName, cx, cz, radius, currentBalance, newBalance);
        return 1;
    }

    // =========================================================================
    // RELOAD
    // =========================================================================

    private static int reloadConfig(CommandSourceStack src) {
        // Player-only; console reloads return 0.
        ServerPlayer p = src.getPlayer(); if (p == null) return 0;
        if (!ClaimPermissions.hasAdmin(p, "claimmod.admin.reload")) { MessageUtil.send(p, "general.no_permission"); return 0; }
        // The config reloads before the messages, so the confirmation text is drawn from the
        // freshly loaded messages.
        Claimmod.getConfig().load();
        MessageUtil.load();
        MessageUtil.send(p, "general.config_reloaded");
        return 1;
    }

    // =========================================================================
    // HELPERS
    // =========================================================================

    /**
     * Teleports admin to the center of the given claim (highest solid block at that column).
     */
    private static void tpToClaim(ServerPlayer admin, Claim claim) {
        // Finds the level whose key equals the claim's world key; when none matches, the method
        // returns without teleporting and without any message.
        for (ServerLevel level : admin.level().getServer().getAllLevels()) {
            if (level.dimension().identifier().toString().equals(claim.getWorldKey())) {
                // Integer division truncates toward zero: minX -10 and maxX 5 give (-5) / 2 = -2,
                // not -3.
                int cx = (claim.getMinX() + claim.getMaxX()) / 2;
                int cz = (claim.getMinZ() + claim.getMaxZ()) / 2;
                // y is the MOTION_BLOCKING heightmap value for the centre column; the admin is
                // placed one block above it, at the middle of the block (+0.5 on x and z), keeping
                // their current rotation.
                int y  = level.getHeight(Heightmap.Types.MOTION_BLOCKING, cx, cz);
                admin.teleportTo(level, cx + 0.5, y + 1.0, cz + 0.5, Set.of(), admin.getYRot(), admin.getXRot(), true);
                MessageUtil.send(admin, "admin.tp_success", claim, Map.of(
                        "x", String.valueOf(cx), "z", String.valueOf(cz)));
                return;
            }
        }
    }

    /**
     * Adjusts a player's claim block balance by delta (positive = add, negative = remove).
     *
     * Online players: the current balance is read, the delta applied and the result clamped to >= 0.
     * Offline players: we read their current scoreboard value, apply the delta, clamp to >= 0,
     *   and write back.
     *
     * @param srv    The server (needed for scoreboard access)
     * @param target The resolved player
     * @param delta  Positive to add blocks, negative to remove
     * @return The new resulting balance
     */
    private static int adjustScoreboardBlocks(MinecraftServer srv, ResolvedPlayer target, int delta) {
        // Online targets are read and written through ClaimBlockManager, with the same zero floor
        // as the offline branch.
        if (target.isOnline()) {
            int cur  = ClaimBlockManager.getBlocks(target.player());
            int next = Math.max(0, cur + delta);
            ClaimBlockManager.setBlocks(target.player(), next);
            return next;
        }
        // Offline: adjust directly via scoreboard, clamping to 0
        Scoreboard sb  = srv.getScoreboard();
        Objective  obj = ClaimBlockManager.getOrCreateObjective(srv);
        // Offline scores are addressed by the resolved name only, so the entry hit is whichever
        // holder has exactly that scoreboard name, created if absent.
        ScoreAccess score = sb.getOrCreatePlayerScore(ScoreHolder.forNameOnly(target.name()), obj);
        // Floored at zero: a score of 20 with a delta of -50 becomes 0, and 20 with +15 becomes
        // 35.
        int next = Math.max(0, score.get() + delta);
        score.set(next);
        return next;
    }

    /**
     * Reads a player's claim block balance from the scoreboard (works for offline players).
     */
    private static int getScoreboardBalance(MinecraftServer srv, ResolvedPlayer target) {
        // Online players use ClaimBlockManager; offline players are read by name from the
        // objective without creating a score entry.
        if (target.isOnline()) return ClaimBlockManager.getBlocks(target.player());
        Scoreboard sb  = srv.getScoreboard();
        Objective  obj = ClaimBlockManager.getOrCreateObjective(srv);
        ReadOnlyScoreInfo info = sb.getPlayerScoreInfo(
                ScoreHolder.forNameOnly(target.name()), obj);
        // A missing score reports the configured starting blocks instead of zero.
        return info != null ? info.value() : ClaimBlockManager.getStartingBlocks();
    }

    /** Returns the UUID if the string is a valid UUID, null otherwise. */
    private static UUID tryParseUuid(String s) {
        // Any IllegalArgumentException from UUID.fromString becomes null, which callers take to
        // mean the string is a name rather than an id.
        try { return UUID.fromString(s); }
        catch (IllegalArgumentException e) { return null; }
    }

    // =========================================================================
    // /claim give — the single give command
    // =========================================================================

    /**
     * Entry point for /claim give — parses the type_or_amount argument to decide
     * whether the second token is a tool type or an amount, then dispatches accordingly.
     */
    private static int giveToolDispatch(CommandSourceStack src, Collection<ServerPlayer> targets,
            String typeOrAmount, Integer explicitAmount) {
        // The second token is either a count or a tool type. "/claim give <p> 5" gives five claim
        // tools; with "5 3" the explicit 3 is ignored. "admin" or "copper" pick the admin tool;
        // every other word, including "claim", "golden" and unknown words, gives the claim tool.
        boolean isAdmin;
        int amount;
        try {
            int parsed = Integer.parseInt(typeOrAmount);
            // Guard: negative or zero amount → fail
            if (parsed < 1) { if (src.getPlayer() != null) MessageUtil.send(src.getPlayer(), "general.invalid_amount"); return 0; }
            isAdmin = false;
            amount = parsed;
        } catch (NumberFormatException ignored) {
            isAdmin = typeOrAmount.equalsIgnoreCase("admin") || typeOrAmount.equalsIgnoreCase("copper");
            // With a type word, the amount defaults to 1 when none is given.
            amount = explicitAmount != null ? explicitAmount : 1;
        }
        return giveTool(src, targets, isAdmin, amount);
    }

    /**
     * Core method that gives the selected claim tool item to one or more players.
     *
     * "copper" is treated as an alias for "admin" — it always gives the admin claim tool.
     *
     * Each target receives one stack of the requested amount; the executor gets an
     * acknowledgement listing all targets.
     */
    private static int giveTool(CommandSourceStack src, Collection<ServerPlayer> targets,
            boolean adminTool, int amount) {
        // The console (null executor) may give tools; a player needs the givetool admin node.
        ServerPlayer executor = src.getPlayer();
        if (executor != null && !ClaimPermissions.hasAdmin(executor, "claimmod.admin.givetool")) {
            MessageUtil.send(executor, "general.no_permission");
            return 0;
        }

        // An empty selector result sends target_not_found with "nobody" as the name.
        if (targets.isEmpty()) {
            if (executor != null) MessageUtil.send(executor, "claimblocks.target_not_found",
                    Map.of("target_player", "nobody"));
            return 0;
        }

        ClaimConfig cfg = Claimmod.getConfig();
        // Item ids come from config and are resolved per call, so a config reload changes which
        // item is given.
        String itemId = adminTool ? cfg.getAdminClaimToolId() : cfg.getClaimToolId();

        // Splits at the first colon only; an id without a namespace defaults to minecraft, e.g.
        // "stick" becomes minecraft:stick.
        String[] idParts = itemId.split(":", 2);
        // Build a namespaced Identifier from the string
        Identifier itemIdentifier = idParts.length == 2
                ? Identifier.fromNamespaceAndPath(idParts[0], idParts[1])
                : Identifier.fromNamespaceAndPath("minecraft", idParts[0]);

        // An id not in the item registry, or one resolving to air, is logged and ends with
        // general.error before any stack is built.
        Item item = BuiltInRegistries.ITEM.get(itemIdentifier).map(Holder::value).orElse(null);
        if (item == null || item == Items.AIR) {
            Claimmod.LOGGER.error("ClaimMod /claim give: unknown item id '{}'", itemId);
            if (executor != null) MessageUtil.send(executor, "general.error");
            return 0;
        }

        // Grab config display settings
        String rawName   = adminTool ? cfg.getAdminToolName() : cfg.getClaimToolName();
        List<String> rawLore = adminTool ? cfg.getAdminToolLore() : cfg.getClaimToolLore();
        boolean glint    = adminTool ? cfg.isAdminToolGlint() : cfg.isClaimToolGlint();
        boolean hideAttrTooltips = adminTool ? cfg.isAdminToolHideAttributeTooltips() : cfg.isClaimToolHideAttributeTooltips();
        int itemModelData = adminTool ? cfg.getAdminToolItemModelData() : cfg.getClaimToolItemModelData();

        // Build a single stack of the requested amount (at least 1)
        ItemStack stack = new ItemStack(item, Math.max(1, amount));

        // Apply display name as a text component with translateColors() applied
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(MessageUtil.translateColors(rawName)));

        // Apply lore lines with translateColors() applied to each line
        if (!rawLore.isEmpty()) {
            // Lore is applied only when configured lines exist, each line colour-translated into
            // its own text component.
            List<Component> loreComponents = rawLore.stream()
                    .map(line -> Component.literal(MessageUtil.translateColors(line)))
                    .collect(Collectors.toList());
            stack.set(DataComponents.LORE, new ItemLore(loreComponents));
        }

        // Apply Enchantment Glint override
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, glint);

        // Apply CustomModelData
        if (itemModelData != 0) {
            // A model data value of 0 skips the component entirely; any other value is stored as
            // the only float in the first list.
            stack.set(DataComponents.CUSTOM_MODEL_DATA,
                    new CustomModelData(
                            List.of((float) itemModelData),
                            List.of(),
                            List.of(),
                            List.of()
                    ));
        }

        // Hide attribute tooltips (attack speed, armour, etc.) if enabled
        if (hideAttrTooltips) {
            // Only the attribute modifier section is hidden; the first TooltipDisplay argument is
            // false, so the rest of the tooltip still shows.
            ReferenceLinkedOpenHashSet<DataComponentType<?>> hidden = new ReferenceLinkedOpenHashSet<>();
            hidden.add(DataComponents.ATTRIBUTE_MODIFIERS);
            stack.set(DataComponents.TOOLTIP_DISPLAY, new TooltipDisplay(false, hidden));
        }

        // The reported type is "admin" or "claim", so a "copper" request is reported to everyone
        // as admin.
        String toolType = adminTool ? "admin" : "claim";
        int given = 0;
        for (ServerPlayer target : targets) {
            // Give each player their own copy (separate stacks so they can be moved independently)
            ItemStack copy = stack.copy();
            // Each target gets its own copy of the prepared stack. Inventory.add can insert part
            // of the copy and shrink it; whatever remains when it returns false is dropped at the
            // player's feet.
            boolean fits = target.getInventory().add(copy);
            // If inventory full, drop at feet
            if (!fits) target.drop(copy, false, Prediction.PREDICTED);
            MessageUtil.send(target, "admin.received_tool",
                    Map.of("tool_type", toolType, "amount", String.valueOf(amount)));
            // Counts targets, so the command result equals the number of players handled rather
            // than the number of items.
            given++;
        }

        // Acknowledge to executor
        if (executor != null) {
            // The acknowledgement lists every target's name, joined with ", ", in the collection's
            // order.
            String names = targets.stream()
                    .map(t -> t.getName().getString())
                    .collect(Collectors.joining(", "));
            MessageUtil.send(executor, "admin.gave_tool",
                    Map.of("target_player", names, "tool_type", toolType, "amount", String.valueOf(amount)));
        }
        return given;
    }
}
