/*
 * Guards item frames in claims against two things at the heads of ItemFrame methods: player damage
 * through hurtServer and movement through push. Damage goes through checkProtected, which finds
 * the attacking player and applies the bypass, claim and trust checks. It then resolves the
 * "item_frames" interact flag and may send a throttled denial. The push hook resolves the same
 * flag but has no player, so it skips trust, bypass and messages. It cancels any push in a claim
 * where that flag is false.
 */
package me.andy.claimmod.mixin;

import java.util.Optional;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.config.ClaimConfig;
import me.andy.claimmod.events.ClaimEventHandler;
import me.andy.claimmod.util.DenialThrottle;
import me.andy.claimmod.util.MessageUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemFrame.class)
public class ItemFrameMixin {

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void claimmod_onItemFrameHurt(ServerLevel level, DamageSource source, float damage,
            CallbackInfoReturnable<Boolean> cir) {
        // On true, hurtServer returns false to report no damage, and the vanilla body never runs,
        // so neither the frame nor its item is affected.
        if (checkProtected((Entity) (Object) this, level, source)) {
            cir.setReturnValue(false);
            cir.cancel();
        }

    }

    /**
     * Unlike EntityPushMixin, a zero push is not skipped here, so every push call looks up the
     * claim.
     */
    @Inject(method = "push(DDD)V", at = @At("HEAD"), cancellable = true)
    private void claimmod_onItemFramePush(double xa, double ya, double za, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self.level() instanceof ServerLevel sl)) return;

        var dm = Claimmod.getDataManager();
        if (dm == null) return;

        String worldKey = sl.dimension().identifier().toString();
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, self.blockPosition());
        if (claimOpt.isEmpty()) return;

        Claim claim = claimOpt.get();
        ClaimConfig cfg = Claimmod.getConfig();
        ClaimFlag flag = ClaimEventHandler.resolveInteractFlag(claim, "item_frames", worldKey, cfg);
        if (!ClaimEventHandler.resolveFlag(claim, flag, worldKey, cfg)) {
            ci.cancel();
        }

    }

    /**
     * Returns true only when the damage must be refused; each early false lets vanilla handle the
     * hit. Example: an untrusted player's arrow hits a frame in a claim whose item_frames flag
     * resolves to false. The player is taken from the arrow's owner, every check passes, and the
     * result is true, with denied.block_interact possibly sent.
     */
    private static boolean checkProtected(Entity self, ServerLevel level, DamageSource source) {
        Entity causingEntity = source.getEntity();
        // Only block damage caused by a player, directly or through a projectile they own.
        Entity directSource = source.getDirectEntity();
        ServerPlayer attacker = null;
        if (causingEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directSource instanceof Projectile proj && proj.getOwner() instanceof ServerPlayer sp) {
            attacker = sp;
        }

        if (attacker == null) return false;

        var dm = Claimmod.getDataManager();
        if (dm == null) return false;

        if (ClaimEventHandler.isAdminBypassingPublic(attacker)) return false;

        String worldKey = level.dimension().identifier().toString();
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, self.blockPosition());
        if (claimOpt.isEmpty()) return false;

        Claim claim = claimOpt.get();
        // Trusted players skip the flag check entirely.
        if (claim.isTrusted(attacker.getUUID())) return false;

        ClaimConfig cfg = Claimmod.getConfig();
        ClaimFlag flag = ClaimEventHandler.resolveInteractFlag(claim, "item_frames", worldKey, cfg);
        if (!ClaimEventHandler.resolveFlag(claim, flag, worldKey, cfg)) {
            if (DenialThrottle.shouldSendDenial(attacker.getUUID())) {
                MessageUtil.send(attacker, "denied.block_interact", claim);
            }
            // Only the message is throttled per player; every refused hit is still blocked.
            return true;
        }
        return false;
    }
}
