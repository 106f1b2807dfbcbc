package me.andy.claimmod.mixin;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.events.ClaimEventHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents farmland trampling inside claims where PROTECT_CROPS is enabled
 * by cancelling FarmlandBlock.fallOn.
 */
@Mixin(FarmlandBlock.class)
public class FarmlandTrampleMixin {

    /**
     * Cancelling at HEAD skips all of fallOn for every entity type, not only the trample itself.
     */
    @Inject(method = "fallOn", at = @At("HEAD"), cancellable = true)
    private void claimmod_onFallOn(Level level, BlockState state, BlockPos pos, Entity entity,
            double fallDistance, CallbackInfo ci) {
        if (!(level instanceof ServerLevel sl)) return;
        var dm = Claimmod.getDataManager();
        if (dm == null) return;
        String worldKey = sl.dimension().identifier().toString();
        var claimOpt = dm.getClaims().getClaimAt(worldKey, pos);
        if (claimOpt.isEmpty()) return;
        Claim claim = claimOpt.get();
        // There is no trust check, so owners cannot trample protected crops either. When
        // PROTECT_CROPS resolves to false, vanilla trampling proceeds.
        if (!ClaimEventHandler.resolveFlag(claim, ClaimFlag.PROTECT_CROPS, worldKey, Claimmod.getConfig())) return;
        ci.cancel();
    }
}
