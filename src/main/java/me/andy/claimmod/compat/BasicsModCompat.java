package me.andy.claimmod.compat;

import java.util.Optional;
import java.util.UUID;

import me.andy.basicsmod.api.TeleportApi;
import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.data.ClaimDataManager;
import me.andy.claimmod.events.ClaimEventHandler;
import me.andy.claimmod.permissions.ClaimPermissions;
import me.andy.claimmod.util.MessageUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Bridge between claimmod and basicsmod's {@link TeleportApi}. Registers three
 * gates: {@code /sethome} inside claims, {@code /dback} into claims, and the
 * {@code /back} lock after a kick-back from a claim.
 */
public final class BasicsModCompat {

    private BasicsModCompat() {}

    public static void register() {
        /* /sethome inside a claim needs trust or the SETHOME flag */
        TeleportApi.BEFORE_SET_HOME.register((player, world, pos) -> {
            // Non-server players pass this gate unchecked.
            if (!(player instanceof ServerPlayer sp)) return TeleportApi.LocationResult.allow();

            ClaimDataManager dm = Claimmod.getDataManager();
            // Without loaded claim data the gate allows rather than blocks.
            if (dm == null) return TeleportApi.LocationResult.allow();

            // Admin bypass: claim admins may always set a home anywhere.
            if (ClaimEventHandler.isAdminBypassingPublic(sp)) {
                return TeleportApi.LocationResult.allow();
            }

            // This world key format must match the one claims are indexed under, or no claim is
            // found.
            String worldKey = world.identifier().toString();
            // Math.floor before the cast maps x = -0.5 to block -1, where a bare (int) cast would
            // truncate to 0. The lookup uses only x and z and ignores y.
            Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, new BlockPos((int) Math.floor(pos.x), (int) Math.floor(pos.y), (int) Math.floor(pos.z)));
            if (claimOpt.isEmpty()) return TeleportApi.LocationResult.allow();
            Claim claim = claimOpt.get();

            /* Trusted players can sethome */
            if (claim.isTrusted(sp.getUUID())) return TeleportApi.LocationResult.allow();

            /* Otherwise need the sethome flag to be allowed */
            if (!ClaimEventHandler.resolveFlag(claim, ClaimFlag.SETHOME, worldKey, Claimmod.getConfig())) {
                // Reached only for untrusted players where the SETHOME flag resolves to false; the
                // message names the claim.
                String msg = MessageUtil.getRaw("denied.sethome").replace("{claim_name}", claim.getClaimName());
                return TeleportApi.LocationResult.deny(MessageUtil.translateColors(msg));
            }
            return TeleportApi.LocationResult.allow();
        });

        /* /dback into a claim only by trusted players or players with the claimmod.dback permission */
        TeleportApi.BEFORE_DBACK_USE.register((player, stored) -> {
            if (!(player instanceof ServerPlayer sp)) return TeleportApi.UseResult.allow();

            ClaimDataManager dm = Claimmod.getDataManager();
            if (dm == null) return TeleportApi.UseResult.allow();

            // Admin bypass: claim admins may always dback into anyone's claim.
            if (ClaimEventHandler.isAdminBypassingPublic(sp)) {
                return TeleportApi.UseResult.allow();
            }

            String worldKey = stored.world().identifier().toString();
            Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, new BlockPos((int) Math.floor(stored.x()), (int) Math.floor(stored.y()), (int) Math.floor(stored.z())));
            // Only x and z decide the lookup, as for /sethome.
            if (claimOpt.isEmpty()) return TeleportApi.UseResult.allow(); // not in a claim → allowed

            Claim claim = claimOpt.get();
            /* Trusted players bypass the gate */
            if (claim.isTrusted(sp.getUUID())) return TeleportApi.UseResult.allow();

            // Untrusted players inside a claim need the claimmod.dback permission.
            if (!ClaimPermissions.has(sp, "claimmod.dback")) {
                String msg = MessageUtil.translateColors(MessageUtil.getRaw("denied.dback_in_claim")
                        .replace("{claim_name}", claim.getClaimName()));
                return TeleportApi.UseResult.deny(msg);
            }
            return TeleportApi.UseResult.allow();
        });

        /* /back lock after kick */
        TeleportApi.BEFORE_BACK_USE.register((player, stored) -> {
            // There is no admin bypass and no data manager check here; only a recorded kick-back
            // decides.
            if (!(player instanceof ServerPlayer sp)) return TeleportApi.UseResult.allow();

            // Check if /back is blocked after a kick-back
            if (ClaimEventHandler.isKickBackBlockedPublic(
                    sp.getUUID(),
                    stored.world().identifier().toString(),
                    stored.x(), stored.z())) {
                String msg = MessageUtil.translateColors(
                        MessageUtil.getRaw("denied.back_after_kick"));
                return TeleportApi.UseResult.deny(msg);
            }
            return TeleportApi.UseResult.allow();
        });
    }

    /**
     * Records that a kick-back from a claim occurred at the given back-location,
     * so the /back gate (BEFORE_BACK_USE) can deny returning there.
     */
    public static void recordKick(UUID playerUuid, ResourceKey<Level> world, Vec3 pos) {
        // Only x and z are stored, matching the x/z check in the /back gate.
        ClaimEventHandler.recordKickBackBlock(
                playerUuid,
                world.identifier().toString(),
                pos.x, pos.z);
    }
}
