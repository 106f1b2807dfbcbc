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
 * by cancelling FarmlandBlock.turnToDirt when an entity tramples it.
 */
@Mixin(FarmlandBlock.class)
public class FarmlandTrampleMixin {

    /**
     * Cancelling at HEAD skips only the trample; fallOn goes on and deals the fall damage. Farmland
     * drying out (no entity) is left alone.
     */
    @Inject(method = "turnToDirt", at = @At("HEAD"), cancellable = true)
    private static void claimmod_onTurnToDirt(Entity entity, BlockState state, Level level, BlockPos pos,
            CallbackInfo ci) {
        if (entity == null || !(level instanceof ServerLevel sl)) return;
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
