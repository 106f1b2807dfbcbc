package me.andy.claimmod.mixin;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.events.ClaimEventHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Removes fire inside claims where FIRE_SPREAD is disabled, before FireBlock.tick can spread it.
 */
@Mixin(FireBlock.class)
public class FireSpreadMixin {

    /**
     * Runs only when a fire block gets its scheduled tick, so fire is removed on its first tick,
     * not when it is placed.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void claimmod_onFireTick(BlockState state, ServerLevel level, BlockPos pos,
            RandomSource random, CallbackInfo ci) {
        var dm = Claimmod.getDataManager();
        if (dm == null) return;
        String worldKey = level.dimension().identifier().toString();
        var claimOpt = dm.getClaims().getClaimAt(worldKey, pos);
        if (claimOpt.isEmpty()) return;
        Claim claim = claimOpt.get();
        // FIRE_SPREAD=true: vanilla behavior - fire spreads normally.
        // FIRE_SPREAD=false: prevent all fire in the claim by removing the fire each tick.
        if (!ClaimEventHandler.resolveFlag(claim, ClaimFlag.FIRE_SPREAD, worldKey, Claimmod.getConfig())) {
            // Replacing the fire with air before cancelling removes every fire in the claim,
            // whoever lit it. Cancelling alone would only stall it.
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            ci.cancel();
        }
    }
}
