/*
 * Stops a player's projectile from breaking a decorated pot inside a claim. At the head of
 * DecoratedPotBlock.onProjectileHit, the hook needs a server level and a projectile owned by a
 * server player. It then lets the hit through when the data manager is absent, the owner is
 * bypassing, the hit block is unclaimed, or the owner is trusted. Otherwise the claim's
 * BLOCK_BREAK flag decides.
 */
package me.andy.claimmod.mixin;

import java.util.Optional;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.events.ClaimEventHandler;
import me.andy.claimmod.util.DenialThrottle;
import me.andy.claimmod.util.MessageUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DecoratedPotBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DecoratedPotBlock.class)
public class DecoratedPotMixin {

    @Inject(method = "onProjectileHit", at = @At("HEAD"), cancellable = true)
    private void claimmod_onProjectileHit(Level level, BlockState state,
            BlockHitResult hit, Projectile projectile, CallbackInfo ci) {
        if (!(level instanceof ServerLevel sl)) return;
        // Projectiles with no owner, or with an owner that is not a server player, are never
        // blocked here.
        if (!(projectile.getOwner() instanceof ServerPlayer attacker)) return;

        var dm = Claimmod.getDataManager();
        if (dm == null) return;

        if (ClaimEventHandler.isAdminBypassingPublic(attacker)) return;

        BlockPos pos = hit.getBlockPos();
        String worldKey = sl.dimension().identifier().toString();
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, pos);
        if (claimOpt.isEmpty()) return;

        Claim claim = claimOpt.get();
        if (claim.isTrusted(attacker.getUUID())) return;

        // The pot is judged by BLOCK_BREAK rather than by an interact flag, so shooting it is
        // treated as breaking a block and is refused with the block-break message.
        if (!ClaimEventHandler.resolveFlag(claim, ClaimFlag.BLOCK_BREAK, worldKey, Claimmod.getConfig())) {
            if (DenialThrottle.shouldSendDenial(attacker.getUUID())) {
                MessageUtil.send(attacker, "denied.block_break", claim);
            }
            // Cancelling at HEAD skips the vanilla body, so the pot stays in place; the projectile
            // itself is not changed by this hook.
            ci.cancel();
        }

    }
}
