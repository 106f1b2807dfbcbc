package me.andy.claimmod.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.data.ClaimDataManager;
import me.andy.claimmod.events.ClaimEventHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to block piston pushes that would move blocks into a claim
 * with {@link ClaimFlag#PISTON_PROTECTION} enabled.
 *
 * <p>Hooks into {@link PistonBaseBlock#moveBlocks}. We inject at HEAD with a
 * cancellable, run a {@link PistonStructureResolver} to determine which blocks
 * will move or break, and check every moved block's destination position and every
 * broken block's position before vanilla executes the move. If any of them lies inside
 * a different claim whose PISTON_PROTECTION flag is true, we cancel the method and return
 * {@code false}.</p>
 *
 * <p>Signature:</p>
 * <pre>
 *   private boolean moveBlocks(Level level, BlockPos pos, Direction dir, boolean extending)
 * </pre>
 * <p>The return type is {@code boolean} (primitive), so {@code CallbackInfoReturnable<Boolean>}
 * is required to set the cancellation return value.</p>
 */
@Mixin(PistonBaseBlock.class)
public class PistonMixin {

    @Inject(method = "moveBlocks", at = @At("HEAD"), cancellable = true)
    private void claimmod_onMoveBlocks(
            Level level,
            BlockPos pos,
            Direction dir,
            boolean extending,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // This check only runs on the server, where the claim data lives.
        if (level.isClientSide()) return;

        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return;

        // Retractions are not checked; only extending pushes are.
        if (!extending) return;

        // The piston base may be outside any claim. In that case every protected destination below
        // is blocked.
        String worldKey = level.dimension().identifier().toString();

        // Claim containing the piston base itself
        Optional<Claim> pistonClaim = dm.getClaims().getClaimAt(worldKey, pos);

        // --- Resolve the actual structure via the vanilla resolver ---
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, dir, extending);
        // A false result means the structure cannot be pushed, so returning leaves vanilla's own
        // handling unchanged.
        if (!resolver.resolve()) {
            // Vanilla would fail this push anyway — let it handle the normal failure path.
            return;
        }

        // The blocks the push breaks are checked where they stand, and each pushed block one
        // block further along dir. When nothing is in front of the piston both lists are empty,
        // and the extension is always allowed.
        List<BlockPos> destinations = new ArrayList<>(resolver.getToDestroy());
        for (BlockPos movedPos : resolver.getToPush()) {
            // For example, a block at (10, 64, 5) pushed east lands at (11, 64, 5).
            destinations.add(movedPos.relative(dir));
        }
        for (BlockPos destination : destinations) {

            Optional<Claim> destClaim = dm.getClaims().getClaimAt(worldKey, destination);
            if (destClaim.isEmpty()) continue;

            Claim target = destClaim.get();
            if (!ClaimEventHandler.resolveFlag(target, ClaimFlag.PISTON_PROTECTION, worldKey, Claimmod.getConfig())) continue;

            // Allow if the piston itself is inside the same claim (internal movement OK)
            if (pistonClaim.isPresent() && pistonClaim.get().getId().equals(target.getId())) {
                continue;
            }

            // Destination is inside a protected claim from outside — block it.
            // No player is notified; this hook has no player context.
            cir.setReturnValue(false);
            return;
        }
    }
}
