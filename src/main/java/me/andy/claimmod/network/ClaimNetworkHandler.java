/*
 * Sends three clientbound payloads: the claim a player stands in, the claims near them for border
 * rendering, and whether they hold the claim tool. Per-player state in three concurrent maps lets
 * the plain send methods skip a send when nothing has changed. The Force variants reset that state
 * and send every time. register must run before any send, and clearPlayer drops all state for a
 * player.
 */
package me.andy.claimmod.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.config.ClaimConfig;
import me.andy.claimmod.data.ClaimDataManager;
import me.andy.claimmod.events.ClaimEventHandler;
import me.andy.claimmod.permissions.ClaimPermissions;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

public final class ClaimNetworkHandler {

    private ClaimNetworkHandler() {}

    /**
     * Holds the id of the claim last sent to each player; no entry means the last send was absent,
     * or that nothing was ever sent.
     */
    private static final Map<UUID, UUID> lastSentClaim = new ConcurrentHashMap<>();

    // Tracks (x, z) of the player's position at the most recent nearby-sync.
    // We skip the resend entirely when the player hasn't moved at least
    // NEARBY_RESEND_DISTANCE blocks to avoid spamming the wire every tick.
    private static final Map<UUID, double[]> lastNearbyPos = new ConcurrentHashMap<>();
    /**
     * The check compares squared distances, so no square root is taken.
     */
    private static final double NEARBY_RESEND_DISTANCE = 8.0;

    /** The last holding state sent; no entry counts as not holding. */
    private static final Map<UUID, Boolean> lastToolState = new ConcurrentHashMap<>();

    /**
     * All payload types must be registered as clientbound before any send. canSend then skips
     * clients that lack the channel.
     */
    public static void register() {
        // canSend in the send methods returns false for clients that do not accept the channel, so
        // those clients never receive these payloads.
        PayloadTypeRegistry.clientboundPlay().register(ClaimSyncPayload.TYPE, ClaimSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ClaimNearbyPayload.TYPE, ClaimNearbyPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ClaimToolStatePayload.TYPE, ClaimToolStatePayload.CODEC);
    }

    /**
     * Sends only on a change of claim: entering one, switching to another, or leaving one.
     */
    public static void sendSync(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, ClaimSyncPayload.TYPE)) return;

        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return;

        String worldKey = player.level().dimension().identifier().toString();
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, player.blockPosition());

        if (claimOpt.isEmpty()) {
            // The removed value tells whether the player was in a claim before; a player who was
            // never in one gets no absent payload at all.
            UUID prev = lastSentClaim.remove(player.getUUID());
            if (prev != null) {
                ServerPlayNetworking.send(player, ClaimSyncPayload.absent());
            }
            return;
        }

        Claim claim = claimOpt.get();
        // Changes to the same claim are not resent here; sendSyncForce sends them regardless.
        if (claim.getId().equals(lastSentClaim.get(player.getUUID()))) return; // deduplicate
        lastSentClaim.put(player.getUUID(), claim.getId());
        ServerPlayNetworking.send(player, buildSyncPayload(player, claim, worldKey));
    }

    public static void sendSyncForce(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, ClaimSyncPayload.TYPE)) return;

        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return;

        String worldKey = player.level().dimension().identifier().toString();
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, player.blockPosition());

        // The absent payload is sent even when nothing was sent before, and clearing the entry
        // keeps a later sendSync from sending it again.
        if (claimOpt.isEmpty()) {
            lastSentClaim.remove(player.getUUID());
            ServerPlayNetworking.send(player, ClaimSyncPayload.absent());
            return;
        }

        Claim claim = claimOpt.get();
        // Recording the id lets the next sendSync skip this same claim.
        lastSentClaim.put(player.getUUID(), claim.getId());
        ServerPlayNetworking.send(player, buildSyncPayload(player, claim, worldKey));
    }

    public static void sendNearbySync(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, ClaimNearbyPayload.TYPE)) return;
        double px = player.getX();
        double pz = player.getZ();
        // Only x and z are compared, so vertical movement never triggers a resend.
        double[] last = lastNearbyPos.get(player.getUUID());
        if (last != null) {
            double dx = px - last[0];
            double dz = pz - last[1];
            // For example, a last position of (100, 200) and a current one of (105, 206) give 25 +
            // 36 = 61, which is below 64, so nothing is sent; at (106, 206) the sum is 72 and the
            // payload goes out.
            if (dx * dx + dz * dz < NEARBY_RESEND_DISTANCE * NEARBY_RESEND_DISTANCE) return;
        }
        lastNearbyPos.put(player.getUUID(), new double[]{px, pz});
        ServerPlayNetworking.send(player, buildNearbyPayload(player));
    }

    public static void sendNearbySyncForce(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, ClaimNearbyPayload.TYPE)) return;
        // With no stored position, the next sendNearbySync also sends unconditionally and then
        // records where the player is.
        lastNearbyPos.remove(player.getUUID());
        ServerPlayNetworking.send(player, buildNearbyPayload(player));
    }

    /** Sends whether the main hand holds the claim tool (id and model data), when that changed. */
    public static void sendToolState(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, ClaimToolStatePayload.TYPE)) return;
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        CustomModelData cmd = held.get(DataComponents.CUSTOM_MODEL_DATA);
        // A required value of zero or less skips the model-data check, so the item id alone
        // decides.
        int requiredCmd = Claimmod.getConfig().getClaimToolModelData();
        // For example, with a required value of 1001, a stack whose first model-data float is
        // 1001.0 counts; one with no model data, or with an empty float list, does not.
        boolean holding = BuiltInRegistries.ITEM.getKey(held.getItem()).toString().equals(Claimmod.getConfig().getClaimToolId())
                && (requiredCmd <= 0 || cmd != null && !cmd.floats().isEmpty() && cmd.floats().get(0).intValue() == requiredCmd);
        // The default of false means a player who has never held the tool gets no payload until
        // they pick it up.
        if (holding == lastToolState.getOrDefault(player.getUUID(), false)) return;
        lastToolState.put(player.getUUID(), holding);
        ServerPlayNetworking.send(player, new ClaimToolStatePayload(holding));
    }

    /**
     * Entries in these maps are removed only here and on the absent path in sendSync and
     * sendSyncForce.
     */
    public static void clearPlayer(UUID playerUuid) {
        lastSentClaim.remove(playerUuid);
        lastNearbyPos.remove(playerUuid);
        lastToolState.remove(playerUuid);
    }

    private static ClaimNearbyPayload buildNearbyPayload(ServerPlayer player) {
        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return ClaimNearbyPayload.empty();
        String worldKey = player.level().dimension().identifier().toString();
        int viewRange = Claimmod.getConfig().getBorderViewRange();
        int px = player.getBlockX();
        int pz = player.getBlockZ();
        UUID uuid = player.getUUID();

        List<Claim> nearby = dm.getClaims().getClaimsNear(worldKey, px, pz, viewRange);
        // The block-position lookup feeds only the tooltip title; outside every claim the name and
        // owner passed in are empty strings.
        Optional<Claim> inside = dm.getClaims().getClaimAt(worldKey,
                new BlockPos(px, player.getBlockY(), pz));
        String claimName = inside.map(Claim::getClaimName).orElse("");
        String ownerName = inside.map(Claim::getOwnerName).orElse("");
        String tooltipTitle = Claimmod.getConfig().resolveCompanionTooltipTitle(
                player.level().getServer(), worldKey, claimName, ownerName);
        if (nearby.isEmpty()) {
            // Preserve the tooltip title + spacing even with no visible borders.
            return new ClaimNearbyPayload(Claimmod.getConfig().getBorderSpacing(), tooltipTitle, List.of());
        }

        // The owner, trusted and flags-access booleans are worked out for the receiving player, so
        // the same claim can be encoded differently for each player.
        List<ClaimNearbyPayload.Entry> entries = new ArrayList<>(nearby.size());
        for (Claim c : nearby) {
            entries.add(new ClaimNearbyPayload.Entry(
                    c.getId(), c.getClaimName(), c.getOwnerName(), c.isAdminClaim(),
                    c.isOwner(uuid), c.isTrusted(uuid), c.hasFlagsAccess(uuid),
                    c.getMinX(), c.getMinZ(), c.getMaxX(), c.getMaxZ()
            ));
        }
        return new ClaimNearbyPayload(Claimmod.getConfig().getBorderSpacing(), tooltipTitle, entries);
    }

    private static ClaimSyncPayload buildSyncPayload(ServerPlayer player, Claim claim, String worldKey) {
        UUID uuid = player.getUUID();
        boolean isOwner = claim.isOwner(uuid);
        boolean isTrusted = claim.isTrusted(uuid);
        boolean hasFlags = claim.hasFlagsAccess(uuid);

        ClaimConfig cfg = Claimmod.getConfig();
        // The LinkedHashMap keeps ClaimFlag declaration order, and each key is the lowercased
        // constant name.
        Map<String, Boolean> flags = new LinkedHashMap<>();
        for (ClaimFlag f : ClaimFlag.values()) {
            flags.put(f.name().toLowerCase(),
                ClaimEventHandler.resolveFlag(claim, f, worldKey, cfg));
        }

        // Compute which flags this player can actually toggle (for GUI gating)
        Set<String> toggleable = new LinkedHashSet<>();
        // A flag becomes toggleable only when the player owns or co-owns the claim, holds the
        // admin node, or has flags access, and also holds that flag's own node.
        boolean isAdmin = ClaimPermissions.hasAdmin(player, "claimmod.admin.flag");
        boolean ownsClaim = isOwner || claim.isCoOwner(uuid);
        for (ClaimFlag f : ClaimFlag.values()) {
            String node = "claimmod.flag." + f.name().toLowerCase();
            // For example, a player who has only the flag node, with no ownership, no admin node
            // and no flags access, gets an empty toggleable set.
            if ((ownsClaim || isAdmin || hasFlags)
                    && ClaimPermissions.hasFlag(player, node)) {
                toggleable.add(f.name().toLowerCase());
            }
        }

        return new ClaimSyncPayload(
                true,
                claim.getId(),
                claim.getClaimName(),
                claim.getOwnerName(),
                claim.isAdminClaim(),
                isTrusted,
                hasFlags,
                isOwner,
                claim.getMinX(), claim.getMinZ(),
                claim.getMaxX(), claim.getMaxZ(),
                worldKey,
                cfg.getClaimToolId(),
                cfg.getAdminClaimToolId(),
                cfg.getClaimToolModelData(),
                Collections.unmodifiableMap(flags),
                Collections.unmodifiableSet(toggleable)
        );
    }
}
