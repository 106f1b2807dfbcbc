package me.andy.claimmod.permissions;

import java.util.function.Predicate;

import me.andy.claimmod.Claimmod;

import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.util.Tristate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;

/**
 * Central permission registry and helpers for ClaimMod.
 *
 * LuckPerms detected at runtime:
 *   - LP present  → access controlled by LP nodes
 *   - LP absent   → regular and flag nodes always pass; admin nodes need the
 *                   permission level from config
 */
public final class ClaimPermissions {

    private ClaimPermissions() {}

    // ── Umbrella nodes — true grants everything inside that category ──────────
    public static final String CLAIM_ALL = "claimmod.claims";  // Create/manage claims
    /**
     * "claimmod.claims" does not start with "claimmod.claim.", so umbrella() never maps an
     * umbrella node to itself.
     */
    public static final String TRUST_ALL = "claimmod.trusts";  // Manage trusts
    public static final String FLAGS_ALL = "claimmod.flags";  // Toggle claim flags
    public static final String ADMINS = "claimmod.admins";  // Grants all claimmod.admin.* nodes

    // -- claimmod.claim.* — claim lifecycle ---------------------------------------
    public static final String CLAIM_CREATE = "claimmod.claim.create";
    public static final String CLAIM_RESIZE = "claimmod.claim.resize";
    public static final String CLAIM_INFO = "claimmod.claim.info";
    public static final String CLAIM_LIST_SELF = "claimmod.claim.list";
    public static final String CLAIM_NEARBY = "claimmod.claim.nearby";
    public static final String CLAIM_RENAME = "claimmod.claim.rename";
    public static final String CLAIM_ABANDON = "claimmod.claim.abandon";
    public static final String CLAIM_OWNER = "claimmod.claim.owner";
    public static final String BALANCE_SELF = "claimmod.claim.balance";
    public static final String CLAIM_KICK = "claimmod.claim.kick";
    /**
     * Same string as ADMIN_DELETE. Because it sits under "claimmod.admin.", has() falls back to
     * the ADMINS umbrella, not CLAIM_ALL.
     */
    public static final String CLAIM_DELETE = "claimmod.admin.delete";

    // -- claimmod.trust.* — trust management --------------------------------------
    public static final String TRUST_COOWNER = "claimmod.trust.coowner";
    public static final String TRUST_PLAYER = "claimmod.trust.full";
    public static final String TRUST_FLAGS = "claimmod.trust.flags";
    public static final String TRUST_CONTAINER = "claimmod.trust.containers";
    public static final String TRUST_ACCESS = "claimmod.trust.traveler";
    public static final String TRUST_REMOVE = "claimmod.trust.untrust";
    public static final String TRUST_LIST = "claimmod.trust.list";

    // -- claimmod.flag.* — toggle individual flags --------------------------------
    public static final String FLAG_VIEW = "claimmod.flag.view";
    public static final String FLAG_BLOCK_BREAK = "claimmod.flag.block_break";
    public static final String FLAG_BLOCK_PLACE = "claimmod.flag.block_place";
    public static final String FLAG_BLOCK_INTERACT = "claimmod.flag.block_interact";
    public static final String FLAG_CONTAINER_ACCESS = "claimmod.flag.container_access";
    public static final String FLAG_PVP = "claimmod.flag.pvp";
    public static final String FLAG_ANIMAL_KILLING = "claimmod.flag.animal_killing";
    public static final String FLAG_MOB_KILLING = "claimmod.flag.mob_killing";
    public static final String FLAG_PROTECT_NAMETAGGED = "claimmod.flag.protect_nametagged";
    public static final String FLAG_FRIENDLY_FIRE = "claimmod.flag.friendly_fire";
    public static final String FLAG_TNT_EXPLOSION = "claimmod.flag.tnt_explosion";
    public static final String FLAG_CREEPER_EXPLOSION = "claimmod.flag.creeper_explosion";
    public static final String FLAG_OTHER_EXPLOSION = "claimmod.flag.other_explosion";
    public static final String FLAG_EXPLOSION_PLAYER_DMG = "claimmod.flag.explosion_player_damage";
    public static final String FLAG_FIRE_SPREAD = "claimmod.flag.fire_spread";
    public static final String FLAG_FIRE_DAMAGE = "claimmod.flag.fire_damage";
    public static final String FLAG_MOB_SPAWNING = "claimmod.flag.mob_spawning";
    public static final String FLAG_ANIMAL_SPAWNING = "claimmod.flag.animal_spawning";
    public static final String FLAG_ITEM_PICKUP = "claimmod.flag.item_pickup";
    public static final String FLAG_VEHICLE_USE = "claimmod.flag.vehicle_use";
    public static final String FLAG_VEHICLE_DESTROY = "claimmod.flag.vehicle_destroy";
    public static final String FLAG_PORTAL_USE = "claimmod.flag.portal_use";
    public static final String FLAG_PISTON_PROTECTION = "claimmod.flag.piston_protection";
    public static final String FLAG_FLUID_PROTECTION = "claimmod.flag.fluid_protection";
    public static final String FLAG_COMMAND_USE = "claimmod.flag.command_use";
    public static final String FLAG_USE_CRAFTING_TABLE = "claimmod.flag.use_crafting_table";
    public static final String FLAG_USE_ANVIL = "claimmod.flag.use_anvil";
    public static final String FLAG_USE_ENCHANTING_TABLE = "claimmod.flag.use_enchanting_table";
    public static final String FLAG_USE_BED = "claimmod.flag.use_bed";
    public static final String FLAG_USE_ENDER_CHEST = "claimmod.flag.use_ender_chest";
    public static final String FLAG_USE_WANDERING_TRADER = "claimmod.flag.use_wandering_trader";
    public static final String FLAG_SHOP_ACCESS = "claimmod.flag.shop_access";

    /**
     * Under the "claimmod.flag." prefix, so has() also grants it through FLAGS_ALL.
     */
    public static final String FLAG_SHOW_BORDER = "claimmod.flag.show_border";

    // -- claimmod.admin.* — server staff ------------------------------------------
    public static final String ADMIN_BYPASS = "claimmod.admin.bypass";
    public static final String ADMIN_DELETE = "claimmod.admin.delete";
    public static final String ADMIN_INSPECT = "claimmod.admin.inspect";
    public static final String ADMIN_FLAG = "claimmod.admin.flag";
    public static final String ADMIN_TELEPORT = "claimmod.admin.teleport";
    public static final String ADMIN_RELOAD = "claimmod.admin.reload";
    public static final String ADMIN_GIVE_BLOCKS = "claimmod.admin.blocks.give";
    public static final String ADMIN_TAKE_BLOCKS = "claimmod.admin.blocks.take";
    public static final String ADMIN_RESET_BLOCKS = "claimmod.admin.blocks.reset";
    public static final String ADMIN_CHECK_BLOCKS = "claimmod.admin.balance";
    /**
     * Same string as ADMIN_CHECK_BLOCKS, so granting either node grants both.
     */
    public static final String BALANCE_OTHERS = "claimmod.admin.balance";
    public static final String ADMIN_GIVE_TOOL = "claimmod.admin.givetool";
    public static final String ADMIN_ADMINCLAIM = "claimmod.admin.adminclaim";
    public static final String ADMIN_SETPRIORITY = "claimmod.admin.setpriority";
    public static final String ADMIN_LIST_PLAYER = "claimmod.admin.list";
    public static final String ADMIN_WORLD_FLAGS = "claimmod.admin.worldflags";
    public static final String ADMIN_FORCE_CLAIM = "claimmod.admin.forceclaim";

    // ── LuckPerms detection (lazy) ────────────────────────────────────────────

    private static Boolean lpPresent = null;

    /**
     * Checked once and cached, because the loaded mod list does not change at runtime. Only the
     * first call logs.
     */
    public static boolean isLuckPermsPresent() {
        if (lpPresent == null) {
            lpPresent = FabricLoader.getInstance().isModLoaded("luckperms");
            Claimmod.LOGGER.info("ClaimMod: LuckPerms present = {}", lpPresent);
        }
        return lpPresent;
    }

    // ── Core permission check ─────────────────────────────────────────────────

    /**
     * True if the player should have access to the given claim command node.
     *
     * LP absent  →  always true
     * LP present →  umbrella node (claimmod.claims / trusts / flags / admins), then the
     *              specific node. Either one granting access is enough.
     */
    public static boolean has(ServerPlayer player, String node) {
        // Without LuckPerms every node passes here, admin-prefixed nodes included. Only hasAdmin()
        // falls back to an OP level.
        if (!isLuckPermsPresent()) return true;
        // Check umbrella first — claimmod.claims/trusts/flags grants everything in that category.
        // Then check the specific node.
        // Either check true = access granted.
        String umbrella = umbrella(node);
        // An umbrella grant wins even if the specific node is explicitly set to false.
        if (umbrella != null && lpCheck(player, umbrella)) return true;
        return lpCheck(player, node);
    }

    /**
     * True if the player is a ClaimMod admin capable of overriding claim protections.
     *
     * LP absent  →  OP level check (admin permission level from config)
     * LP present →  claimmod.admins umbrella OR specific node (e.g. claimmod.admin.bypass)
     */
    public static boolean hasAdmin(ServerPlayer player, String node) {
        if (isLuckPermsPresent()) {
            // Only ADMINS is checked as an umbrella, not umbrella(node). A non-admin node passed
            // here gets no category umbrella.
            if (lpCheck(player, ADMINS)) return true;
            return lpCheck(player, node);
        }
        // No LP — fall back to the OP level from config
        int opLevel = Claimmod.getConfig().getAdminPermissionLevel();
        return player.permissions().hasPermission(
                new Permission.HasCommandLevel(
                        PermissionLevel.byId(opLevel)));
    }

    /**
     * True if this player has the given claim-flag node (toggle on/off in a claim).
     *
     * LP present → claimmod.admins, claimmod.admin.flag, claimmod.flags or the specific
     *              flag node grants access.
     * LP absent  → always true.
     */
    public static boolean hasFlag(ServerPlayer player, String flagNode) {
        // Order is ADMINS, then ADMIN_FLAG, then FLAGS_ALL, then the node. The first true ends the
        // check.
        if (!isLuckPermsPresent()) return true;
        // Admin nodes imply flag access.
        if (lpCheck(player, ADMINS))      return true;
        if (lpCheck(player, ADMIN_FLAG))  return true;
        // Then check the umbrella / specific flag node in LP.
        if (lpCheck(player, FLAGS_ALL))  return true;
        return lpCheck(player, flagNode);
    }

    // ── Brigadier predicates ──────────────────────────────────────────────────

    /**
     * Predicate for .requires() on command nodes.
     * Console and non-player sources always pass.
     */
    public static Predicate<CommandSourceStack> require(String node) {
        return src -> {
            ServerPlayer player = src.getPlayer();
            // getPlayer() is null for any source that is not a player, such as the console,
            // command blocks or non-player entities, so these skip the node check.
            if (player == null) return true; // console bypass
            return has(player, node);
        };
    }

    /**
     * Predicate for admin-only command nodes.
     * Console bypasses; players go through hasAdmin().
     */
    public static Predicate<CommandSourceStack> requireAdmin(String node) {
        return src -> {
            ServerPlayer player = src.getPlayer();
            if (player == null) return true; // console
            return hasAdmin(player, node);
        };
    }

    /**
     * Passthrough predicate for claimmod.flag.* command nodes; always passes.
     */
    public static Predicate<CommandSourceStack> requireFlag() {
        // Passes for every source. Players are not checked with hasFlag().
        return src -> true;
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private static boolean lpCheck(ServerPlayer player, String node) {
        // Any failure, including LuckPerms not being loaded when LuckPermsProvider.get() runs,
        // denies access instead of propagating.
        try {
            LuckPerms lp = LuckPermsProvider.get();
            User user = lp.getUserManager().getUser(player.getUUID());
            // getUser only returns users LuckPerms has loaded. A player it has not loaded is
            // denied every node.
            if (user == null) {
                // User not in LP — treat as no permissions
                Claimmod.LOGGER.warn("ClaimMod: LP User null for {} — denying '{}'", player.getName().getString(), node);
                return false;
            }
            Tristate result = user.getCachedData().getPermissionData().checkPermission(node);
            // UNDEFINED maps to false, so a node that is never set denies access.
            return result.asBoolean();
        } catch (Exception e) {
            Claimmod.LOGGER.error("ClaimMod: LP check failed for '{}': {}", node, e.getMessage());
            return false;
        }
    }

    /** Umbrella node for a node's category, or null if it has none. */
    private static String umbrella(String node) {
        // Returns null for nodes outside these four prefixes, including the umbrella nodes
        // themselves, so has() then checks only the node.
        if (node.startsWith("claimmod.admin.")) return ADMINS;
        if (node.startsWith("claimmod.flag.")) return FLAGS_ALL;
        if (node.startsWith("claimmod.claim.")) return CLAIM_ALL;
        if (node.startsWith("claimmod.trust.")) return TRUST_ALL;
        return null;
    }
}
