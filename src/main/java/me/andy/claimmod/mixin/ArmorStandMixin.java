/*
 * Cancels damage to an armor stand at the start of ArmorStand.hurtServer when a player, or a
 * projectile owned by a player, hits it inside a claim whose armor-stand flag resolves to false.
 * The method runs a chain of checks in order: attacker, data manager, bypass, claim at the stand's
 * block, trust. Any failing check lets the damage through untouched. Only after all of them does
 * the flag decide, and a denial message may be sent, limited by DenialThrottle.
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
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ArmorStand.class)
public class ArmorStandMixin {

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void claimmod_onArmorStandHurt(ServerLevel level, DamageSource source, float damage,
            CallbackInfoReturnable<Boolean> cir) {
        Entity causingEntity = source.getEntity();
        // Only block damage caused by a player, directly or through a projectile they own.
        Entity directSource = source.getDirectEntity();
        ServerPlayer attacker = null;
        if (causingEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directSource instanceof Projectile proj && proj.getOwner() instanceof ServerPlayer sp) {
            attacker = sp;
        }

        // Damage with no player behind it, such as a fall, fire or a mob's hit or arrow, is left
        // to vanilla.
        if (attacker == null) return;

        var dm = Claimmod.getDataManager();
        if (dm == null) return;

        if (ClaimEventHandler.isAdminBypassingPublic(attacker)) return;

        String worldKey = level.dimension().identifier().toString();
        // The claim is found from the stand's own block position, so a stand just across a border
        // is judged by whichever claim that block lies in, or by none.
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, ((ArmorStand) (Object) this).blockPosition());
        if (claimOpt.isEmpty()) return;

        Claim claim = claimOpt.get();
        // Trusted players skip the flag check entirely.
        if (claim.isTrusted(attacker.getUUID())) return;

        ClaimConfig cfg = Claimmod.getConfig();
        // resolveInteractFlag picks the flag used for the "armor_stands" category in this claim,
        // and resolveFlag reads its value for this claim and world. A false value means the hit is
        // refused.
        ClaimFlag flag = ClaimEventHandler.resolveInteractFlag(claim, "armor_stands", worldKey, cfg);
        if (!ClaimEventHandler.resolveFlag(claim, flag, worldKey, cfg)) {
            if (DenialThrottle.shouldSendDenial(attacker.getUUID())) {
                MessageUtil.send(attacker, "denied.block_interact", claim);
            }
            // Returning false reports that no damage was taken, and cancelling at HEAD skips the
            // whole vanilla body, so the stand is left as it was.
            cir.setReturnValue(false);
            cir.cancel();
        }

    }
}
