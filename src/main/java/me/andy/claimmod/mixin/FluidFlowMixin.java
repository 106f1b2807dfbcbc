package me.andy.claimmod.mixin;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.events.ClaimEventHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents fluid from flowing into claims with FLUID_PROTECTION enabled.
 */
@Mixin(FlowingFluid.class)
public class FluidFlowMixin {

    /**
     * {@code pos} is the position being placed (the destination). The position it came
     * from is found by offsetting against the direction: sourcePos = pos.relative(direction.getOpposite()).
     */
    @Inject(method = "spreadTo(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/Direction;Lnet/minecraft/world/level/material/FluidState;)V",
            at = @At("HEAD"), cancellable = true)
    private void claimmod_onFluidSpread(LevelAccessor level, BlockPos pos, BlockState state,
            Direction direction, FluidState target, CallbackInfo ci) {
        // A LevelAccessor that is not a Level, such as one used during world generation, is
        // skipped.
        if (!(level instanceof Level realLevel)) return;
        if (realLevel.isClientSide()) return;

        var dm = Claimmod.getDataManager();
        if (dm == null) return;

        String worldKey = realLevel.dimension().identifier().toString();

        // The source block is one position opposite to the flow direction
        BlockPos sourcePos = pos.relative(direction.getOpposite());

        // The destination is checked first, so flow into unclaimed space needs only one lookup.
        var destClaim = dm.getClaims().getClaimAt(worldKey, pos);
        if (destClaim.isEmpty()) return;

        Claim claim = destClaim.get();
        // When FLUID_PROTECTION resolves to false, fluid may enter from anywhere.
        if (!ClaimEventHandler.resolveFlag(claim, ClaimFlag.FLUID_PROTECTION, worldKey, Claimmod.getConfig())) return;

        // If the source comes from the same claim, it's fluid flowing within - allow it
        var sourceClaim = dm.getClaims().getClaimAt(worldKey, sourcePos);
        // Compares claim ids. A source in another claim, even one with the same owner, or outside
        // any claim, counts as foreign. Example: water at (10,64,5) flowing EAST reaches (11,64,5)
        // and has sourcePos (10,64,5).
        if (sourceClaim.isPresent() && sourceClaim.get().getId().equals(claim.getId())) return;

        // Foreign fluid entering the protected claim - block it
        ci.cancel();
    }
}
